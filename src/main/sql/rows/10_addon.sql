-- Add-ons (medal prices, the coin column, come from assets/db_sql/set_medal_param.sql).

INSERT INTO addon_0 (total_index, addon_code, addon_code_android, addon_type, enabled, icon, title, description, need_description, traning_title, traning_description) VALUES
(0, NULL, NULL, 1, 0, 'story_icon_0', '腹筋ストーリー', 'まゆと腹筋で燃焼するストーリー。', '', '腹筋', 'いつでもできる腹筋トレーニング。'),
(1, 'Epsode_00_00', 'epsode_00_00', 0, -1, 'story_icon_1', '腕立て伏せストーリー', '腕立て伏せのトレーニングとストーリーを追加します。', '腕立て伏せを追加すると選べます。', '腕立て伏せ', '腕と胸をきたえる腕立て伏せ。'),
(2, 'Epsode_01_00', 'epsode_01_00', 0, -1, 'story_icon_2', 'スクワットストーリー', 'スクワットのトレーニングとストーリーを追加します。', 'スクワットを追加すると選べます。', 'スクワット', '脚をきたえるスクワット。'),
(3, 'Epsode_02_00', 'epsode_02_00', 0, -1, 'story_icon_3', '背筋ストーリー', '背筋のトレーニングとストーリーを追加します。', '背筋を追加すると選べます。', '背筋', '背中をきたえる背筋。'),
(4, 'AdditionalChacter_04', 'additionalchacter_04', 0, -1, 'icon_chara_04', 'えりか', 'えりかとトレーニングできます。', '', '', ''),
(5, 'AdditionalChacter_05', 'additionalchacter_05', 0, -1, 'icon_chara_05', 'さくら', 'さくらとトレーニングできます。', '', '', '');

-- characters; 4 and 5 open through addon_0 rows 4 and 5
INSERT INTO addon_1 (total_index, addon_code, addon_code_android, addon_type, enabled, icon, title, title_eng_cv, description, need_description) VALUES
(0, NULL, NULL, 1, 0, 'icon_chara_00', 'まゆ', 'Mayu', '元気なトレーナー。', ''),
(1, 'Chacter_01', 'chacter_01', 0, -1, 'icon_chara_01', 'ゆき', 'Yuki', 'やさしく見守るトレーナー。', 'ゆきを追加すると選べます。'),
(2, 'Chacter_02', 'chacter_02', 0, -1, 'icon_chara_02', 'まりか', 'Marika', 'きびしいお嬢様トレーナー。', 'まりかを追加すると選べます。'),
(3, 'Chacter_03', 'chacter_03', 0, -1, 'icon_chara_03', 'さな', 'Sana', 'のんびり屋のトレーナー。', 'さなを追加すると選べます。'),
(4, NULL, NULL, 1, -1, 'icon_chara_04', 'えりか', 'Erika', 'まじめな先輩トレーナー。', ''),
(5, NULL, NULL, 1, -1, 'icon_chara_05', 'さくら', 'Sakura', '明るい後輩トレーナー。', '');

-- costumes: the free costume of every character in every training (n = 0), and for character 0
-- four more in every training, one store code each across the trainings
INSERT INTO addon_2 (total_index, character, traning, order_index, addon_code, addon_code_android, addon_type, enabled, icon, title, description)
SELECT t.n * 100 + c.n * 10, c.n, t.n, 0, NULL, NULL, 1, 0,
	printf('%s_cos_c%03d_00', t.icon, c.n + 1), 'いつもの服', 'いつものトレーニングウェア。'
FROM (SELECT 0 AS n, 'situp' AS icon UNION ALL SELECT 1, 'pusuup' UNION ALL SELECT 2, 'squat' UNION ALL SELECT 3, 'backex') AS t,
	(SELECT 0 AS n UNION ALL SELECT 1 UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4 UNION ALL SELECT 5) AS c;

INSERT INTO addon_2 (total_index, character, traning, order_index, addon_code, addon_code_android, addon_type, enabled, icon, title, description)
SELECT t.n * 100 + k.n, 0, t.n, k.n, k.code, lower(k.code), k.type, -1,
	printf('%s_cos_c001_%02d', t.icon, k.n), k.title, k.description
FROM (SELECT 0 AS n, 'situp' AS icon UNION ALL SELECT 1, 'pusuup' UNION ALL SELECT 2, 'squat' UNION ALL SELECT 3, 'backex') AS t,
	(SELECT 1 AS n, 'Costume_00_00' AS code, 3 AS type, 'ジャージ' AS title, 'フォローするともらえます。' AS description
	UNION ALL SELECT 2, 'Costume_00_01', 2, '体操服', 'レビューを書くともらえます。'
	UNION ALL SELECT 3, 'Costume_00_02', 0, 'サンタ服', 'クリスマスの衣装。'
	UNION ALL SELECT 4, 'Costume_00_03', 0, 'メイド服', 'メイドの衣装。専用ボイス付き。') AS k;

INSERT INTO addon_category (category_index, category) VALUES
(0, 'ストーリー追加'),
(1, 'キャラクター追加'),
(2, 'コスチューム追加'),
(3, '購入の復元');

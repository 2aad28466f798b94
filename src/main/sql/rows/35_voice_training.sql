-- The rest of a round's and the alarm's lines for the characters 1-5: wait (15 s without a rep,
-- and the alarm), scenario (a rep now and then, and the alarm) and cheat (a tap under 700 ms).

INSERT INTO voice_collection_1_ja (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr, mayu, eye, mouth) VALUES
(7, 7, 'cv_y_tv_7', 'wait', 0, 'ゆっくりでいいですよ。', '待機', '대기', 'normal', 'smile', 'normal'),
(8, 8, 'cv_y_tv_8', 'scenario', 0, '今日はどんな一日でしたか？', 'シナリオ', '시나리오', 'shy', 'normal', 'normal'),
(9, 9, 'cv_y_tv_9', 'cheat', 0, 'あわてなくて大丈夫ですよ。', 'ずる', '치트', 'anger', 'normal', 'normal');
INSERT INTO voice_collection_2_ja (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr, mayu, eye, mouth) VALUES
(7, 7, 'cv_mr_tv_7', 'wait', 0, 'いつまで待たせるのかしら？', '待機', '대기', 'anger', 'normal', 'normal'),
(8, 8, 'cv_mr_tv_8', 'scenario', 0, 'わたくしのお話、聞きたくて？', 'シナリオ', '시나리오', 'shy', 'normal', 'normal'),
(9, 9, 'cv_mr_tv_9', 'cheat', 0, 'ごまかしは許しませんわ！', 'ずる', '치트', 'anger', 'normal', 'normal');
INSERT INTO voice_collection_3_ja (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr, mayu, eye, mouth) VALUES
(7, 7, 'cv_s_tv_7', 'wait', 0, 'ねむくなってきちゃった〜。', '待機', '대기', 'normal', 'sleep', 'normal'),
(8, 8, 'cv_s_tv_8', 'scenario', 0, 'あとでお話ししよ〜。', 'シナリオ', '시나리오', 'shy', 'normal', 'normal'),
(9, 9, 'cv_s_tv_9', 'cheat', 0, 'はやすぎだよ〜。', 'ずる', '치트', 'anger', 'normal', 'normal');
INSERT INTO voice_collection_4_ja (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr, mayu, eye, mouth) VALUES
(7, 7, 'cv_e_tv_7', 'wait', 0, 'ほら、手が止まってるわよ。', '待機', '대기', 'anger', 'normal', 'normal'),
(8, 8, 'cv_e_tv_8', 'scenario', 0, '続けられるのは才能よ。', 'シナリオ', '시나리오', 'normal', 'smile', 'normal'),
(9, 9, 'cv_e_tv_9', 'cheat', 0, 'ずるはだめよ。', 'ずる', '치트', 'anger', 'normal', 'normal');
INSERT INTO voice_collection_5_ja (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr, mayu, eye, mouth) VALUES
(7, 7, 'cv_sk_tv_7', 'wait', 0, '先輩、まだですかー？', '待機', '대기', 'normal', 'normal', 'normal'),
(8, 8, 'cv_sk_tv_8', 'scenario', 0, '先輩と一緒だと楽しいです！', 'シナリオ', '시나리오', 'shy', 'smile', 'normal'),
(9, 9, 'cv_sk_tv_9', 'cheat', 0, '先輩、ずるはだめですよー！', 'ずる', '치트', 'anger', 'normal', 'normal');
INSERT INTO voice_collection_1_en (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr, mayu, eye, mouth) VALUES
(7, 7, 'cv_y_tv_7', 'wait', 0, 'Take your time.', 'Wait', '대기', 'normal', 'smile', 'normal'),
(8, 8, 'cv_y_tv_8', 'scenario', 0, 'How was your day?', 'Scenario', '시나리오', 'shy', 'normal', 'normal'),
(9, 9, 'cv_y_tv_9', 'cheat', 0, 'No need to rush.', 'Cheat', '치트', 'anger', 'normal', 'normal');
INSERT INTO voice_collection_2_en (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr, mayu, eye, mouth) VALUES
(7, 7, 'cv_mr_tv_7', 'wait', 0, 'How long will you keep me waiting?', 'Wait', '대기', 'anger', 'normal', 'normal'),
(8, 8, 'cv_mr_tv_8', 'scenario', 0, 'Would you like to hear my story?', 'Scenario', '시나리오', 'shy', 'normal', 'normal'),
(9, 9, 'cv_mr_tv_9', 'cheat', 0, 'I will not allow cheating!', 'Cheat', '치트', 'anger', 'normal', 'normal');
INSERT INTO voice_collection_3_en (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr, mayu, eye, mouth) VALUES
(7, 7, 'cv_s_tv_7', 'wait', 0, 'I am getting sleepy.', 'Wait', '대기', 'normal', 'sleep', 'normal'),
(8, 8, 'cv_s_tv_8', 'scenario', 0, 'Let us talk later.', 'Scenario', '시나리오', 'shy', 'normal', 'normal'),
(9, 9, 'cv_s_tv_9', 'cheat', 0, 'That is too fast.', 'Cheat', '치트', 'anger', 'normal', 'normal');

-- Story episodes, points, gallery, count voices and the settings rows.

INSERT INTO episode (total_index, category, enabled, point, point_lock, title) VALUES
(0, 0, 0, 0, -1, 'プロローグ　燃焼の約束'),
(1, 0, -1, 0, -1, '第1話　はじめての腹筋'),
(2, 0, -1, 0, -1, '第2話　続けるコツ'),
(3, 0, -1, 300, -1, '第3話　ごほうびの約束'),
(4, 0, -1, 0, -1, '第4話　雨の日のトレーニング'),
(5, 0, -1, 800, -1, '第5話　ライバル登場'),
(6, 0, -1, 0, -1, '第6話　くじけそうな日'),
(7, 0, -1, 0, -1, '第7話　燃焼合宿'),
(8, 0, -1, 0, -1, '第8話　約束の日'),
(9, 1, -1, 0, -1, '第9話　新しい目標'),
(10, 1, -1, 0, -1, '第10話　ふたりの記録'),
(11, 1, -1, 0, -1, '第11話　燃焼の先へ'),
(12, 2, 0, 0, -1, '腕立て伏せ編　第1話'),
(13, 2, -1, 0, -1, '腕立て伏せ編　第2話'),
(16, 3, 0, 0, -1, 'スクワット編　第1話'),
(17, 3, -1, 0, -1, 'スクワット編　第2話'),
(20, 4, 0, 0, -1, '背筋編　第1話'),
(21, 4, -1, 0, -1, '背筋編　第2話'),
(1000, 1000, 0, 0, -1, 'えりか編　第1話'),
(1001, 1000, -1, 0, -1, 'えりか編　第2話'),
(1100, 1100, 0, 0, -1, 'さくら編　第1話'),
(1101, 1100, -1, 0, -1, 'さくら編　第2話');

INSERT INTO point_system (point_system, point) VALUES (0, 0), (1, 0), (2, 0), (3, 0), (4, 0), (1000, 0), (1100, 0);

INSERT INTO still_collection (image, thum, level) VALUES
('ev_000', 'ev_000', 0),
('ev_001', 'ev_001', 1),
('ev_002', 'ev_002', 2),
('ev_012', 'ev_012', 12),
('ev_1000', 'ev_1000', 1000);

INSERT INTO traning_count_voice (mode, voicename) VALUES
(0, 'count_'), (1, 'count_'), (2, 'count_'), (3, 'count_'), (4, 'count_'), (5, 'count_');

-- profile_index: 0 name, 1 age, 2 weight, 3 share, 400 alarm, 500 difficulty, 600 sensor, 700 language
INSERT INTO profile (profile_index, profile_name, profile_name_eng, profile_name_kr, switch, next) VALUES
(0, '名前', 'Name', '이름', -1, 0),
(1, '年齢', 'Age', '나이', -1, 0),
(2, '体重', 'Weight', '체중', -1, 0),
(3, 'SNSでシェア', 'Share on SNS', 'SNS 공유', 0, -1),
(400, 'アラーム', 'Alarm', '알람', 0, 0),
(500, '難易度', 'Difficulty', '난이도', -1, 0),
(600, 'センサー', 'Sensor', '센서', 0, 0),
(700, '言語', 'Language', '언어', -1, 0);

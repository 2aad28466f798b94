-- Voice-pack file lists, made from the voice rows above (runs after every other row file), and
-- the story voices of episode 0.
INSERT INTO ja_traning_0 SELECT 'voice/ja/traning/0/ja_' || voice || '.m4a' FROM voice_collection_0_ja;
INSERT INTO ja_traning_1 SELECT 'voice/ja/traning/1/ja_' || voice || '.m4a' FROM voice_collection_1_ja;
INSERT INTO ja_traning_2 SELECT 'voice/ja/traning/2/ja_' || voice || '.m4a' FROM voice_collection_2_ja;
INSERT INTO ja_traning_3 SELECT 'voice/ja/traning/3/ja_' || voice || '.m4a' FROM voice_collection_3_ja;
INSERT INTO ja_traning_4 SELECT 'voice/ja/traning/4/ja_' || voice || '.m4a' FROM voice_collection_4_ja;
INSERT INTO ja_traning_5 SELECT 'voice/ja/traning/5/ja_' || voice || '.m4a' FROM voice_collection_5_ja;
INSERT INTO en_traning_0 SELECT 'voice/en/traning/0/en_' || voice || '.m4a' FROM voice_collection_0_en;
INSERT INTO en_traning_1 SELECT 'voice/en/traning/1/en_' || voice || '.m4a' FROM voice_collection_1_en;
INSERT INTO en_traning_2 SELECT 'voice/en/traning/2/en_' || voice || '.m4a' FROM voice_collection_2_en;
INSERT INTO en_traning_3 SELECT 'voice/en/traning/3/en_' || voice || '.m4a' FROM voice_collection_3_en;
INSERT INTO ja_episode_0 (file) VALUES ('voice/ja/story/00/ja_cv_m_00_001.m4a'), ('voice/ja/story/00/ja_cv_m_00_002.m4a');
INSERT INTO en_episode_0 (file) VALUES ('voice/en/story/00/en_cv_m_00_001.m4a'), ('voice/en/story/00/en_cv_m_00_002.m4a');

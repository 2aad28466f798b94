-- Voice lines. Character 0 uses the voice names A_ConvertData maps old settings to, and 0_en has
-- the same total_index for the same voice as 0_ja.

INSERT INTO voice_collection_0_ja (total_index, voice_index, voice, type, level, enabled, product_id, serifu, type_name, type_name_kr, mayu, eye, mouth) VALUES
(1, 1, 'cv_m_tv_1', 'start', 0, 0, NULL, 'さあ、始めましょう！', '開始', '시작', 'normal', 'smile', 'normal'),
(2, 2, 'cv_m_tv_2', 'start', 1, 0, NULL, '今日も燃焼していきましょう！', '開始', '시작', 'normal', 'normal', 'normal'),
(3, 3, 'cv_m_tv_3', 'traning_start', 0, 0, NULL, 'よーい、スタート！', 'トレーニング開始', '트레이닝 시작', 'normal', 'normal', 'normal'),
(4, 4, 'cv_m_tv_36', 'success', 0, 0, NULL, '$$$$さん、その調子です！', '成功', '성공', 'normal', 'smile', 'normal'),
(5, 5, 'cv_m_tv_34', 'end', 0, 0, NULL, 'おつかれさまでした！', '終了', '종료', 'normal', 'smile', 'normal'),
(6, 6, 'cv_m_tv_8', 'failed', 0, 0, NULL, '次はがんばりましょうね。', '失敗', '실패', 'cry', 'normal', 'normal'),
(7, 7, 'cv_m_tv_35', 'wait', 0, 0, NULL, 'まだですか？', '待機', '대기', 'anger', 'normal', 'normal'),
(8, 8, 'cv_m_tv_19', 'scenario', 0, 0, NULL, 'お話の続き、聞きたいですか？', 'シナリオ', '시나리오', 'shy', 'normal', 'normal'),
(9, 9, 'cv_m_tv_52', 'cheat', 0, 0, NULL, 'ずるはだめですよ！', 'ずる', '치트', 'anger', 'normal', 'normal'),
(10, 10, 'cv_m_tv_29b', 'sp_start', 0, 1, NULL, '特別に、いっしょにがんばります！', 'スペシャル開始', '스페셜 시작', 'charm', 'charm', 'normal'),
(11, 11, 'cv_m_tv_22', 'sp_success', 0, 1, NULL, 'すごい！かっこいいです！', 'スペシャル成功', '스페셜 성공', 'surprise', 'surprise', 'normal'),
(12, 12, 'cv_m_tv_33', 'sp_end', 0, 1, NULL, '今日のあなた、最高でした。', 'スペシャル終了', '스페셜 종료', 'shy', 'smile', 'normal'),
(13, 13, 'cv_m_tv_81', 'maid_start', 0, 0, 'Costume_00_03', 'ご主人様、トレーニングの時間です！', 'メイド開始', '메이드 시작', 'normal', 'smile', 'normal');

INSERT INTO voice_collection_0_en (total_index, voice_index, voice, type, level, enabled, product_id, serifu, type_name, type_name_kr, mayu, eye, mouth) VALUES
(1, 1, 'cv_m_tv_1', 'start', 0, 0, NULL, 'Let''s get started!', 'Start', '시작', 'normal', 'smile', 'normal'),
(2, 2, 'cv_m_tv_2', 'start', 1, 0, NULL, 'Let''s burn it again today!', 'Start', '시작', 'normal', 'normal', 'normal'),
(3, 3, 'cv_m_tv_3', 'traning_start', 0, 0, NULL, 'Ready, go!', 'Training start', '트레이닝 시작', 'normal', 'normal', 'normal'),
(4, 4, 'cv_m_tv_36', 'success', 0, 0, NULL, 'Keep it up, $$$$!', 'Success', '성공', 'normal', 'smile', 'normal'),
(5, 5, 'cv_m_tv_34', 'end', 0, 0, NULL, 'Good work!', 'End', '종료', 'normal', 'smile', 'normal'),
(6, 6, 'cv_m_tv_8', 'failed', 0, 0, NULL, 'Let''s do better next time.', 'Failed', '실패', 'cry', 'normal', 'normal'),
(7, 7, 'cv_m_tv_35', 'wait', 0, 0, NULL, 'Are you ready yet?', 'Wait', '대기', 'anger', 'normal', 'normal'),
(8, 8, 'cv_m_tv_19', 'scenario', 0, 0, NULL, 'Want to hear the rest of the story?', 'Scenario', '시나리오', 'shy', 'normal', 'normal'),
(9, 9, 'cv_m_tv_52', 'cheat', 0, 0, NULL, 'No cheating!', 'Cheat', '치트', 'anger', 'normal', 'normal'),
(10, 10, 'cv_m_tv_29b', 'sp_start', 0, 1, NULL, 'Just for you, I''ll work hard too!', 'Special start', '스페셜 시작', 'charm', 'charm', 'normal'),
(11, 11, 'cv_m_tv_22', 'sp_success', 0, 1, NULL, 'Wow, that was cool!', 'Special success', '스페셜 성공', 'surprise', 'surprise', 'normal'),
(12, 12, 'cv_m_tv_33', 'sp_end', 0, 1, NULL, 'You were the best today.', 'Special end', '스페셜 종료', 'shy', 'smile', 'normal'),
(13, 13, 'cv_m_tv_81', 'maid_start', 0, 0, 'Costume_00_03', 'Master, it is time to train!', 'Maid start', '메이드 시작', 'normal', 'smile', 'normal');

INSERT INTO voice_collection_1_ja (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr) VALUES
(1, 1, 'cv_y_tv_1', 'start', 0, 'ゆっくり始めましょうね。', '開始', '시작'),
(2, 2, 'cv_y_tv_2', 'traning_start', 0, 'はい、スタートです。', 'トレーニング開始', '트레이닝 시작'),
(3, 3, 'cv_y_tv_3', 'success', 0, '$$$$さん、上手ですよ。', '成功', '성공'),
(4, 4, 'cv_y_tv_4', 'end', 0, 'よくがんばりました。', '終了', '종료'),
(5, 5, 'cv_y_tv_5', 'failed', 0, '無理はしないでくださいね。', '失敗', '실패'),
(6, 6, 'cv_y_tv_6', 'sp_start', 1, 'あなたのためだけの応援です。', 'スペシャル開始', '스페셜 시작');
INSERT INTO voice_collection_2_ja (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr) VALUES
(1, 1, 'cv_mr_tv_1', 'start', 0, 'さあ、始めなさい！', '開始', '시작'),
(2, 2, 'cv_mr_tv_2', 'traning_start', 0, 'スタートですわ！', 'トレーニング開始', '트레이닝 시작'),
(3, 3, 'cv_mr_tv_3', 'success', 0, '$$$$、悪くないですわ。', '成功', '성공'),
(4, 4, 'cv_mr_tv_4', 'end', 0, 'まあ、合格ですわね。', '終了', '종료'),
(5, 5, 'cv_mr_tv_5', 'failed', 0, 'まだまだですわね。', '失敗', '실패'),
(6, 6, 'cv_mr_tv_6', 'sp_start', 1, '今日は特別に見ていてあげますわ。', 'スペシャル開始', '스페셜 시작');
INSERT INTO voice_collection_3_ja (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr) VALUES
(1, 1, 'cv_s_tv_1', 'start', 0, 'そろそろ始めよっか〜。', '開始', '시작'),
(2, 2, 'cv_s_tv_2', 'traning_start', 0, 'よーい、どん〜。', 'トレーニング開始', '트레이닝 시작'),
(3, 3, 'cv_s_tv_3', 'success', 0, '$$$$くん、すごいね〜。', '成功', '성공'),
(4, 4, 'cv_s_tv_4', 'end', 0, 'おつかれさま〜。', '終了', '종료'),
(5, 5, 'cv_s_tv_5', 'failed', 0, 'また明日ね〜。', '失敗', '실패'),
(6, 6, 'cv_s_tv_6', 'sp_start', 1, '今日はいっぱい応援するよ〜。', 'スペシャル開始', '스페셜 시작');
INSERT INTO voice_collection_4_ja (total_index, voice_index, voice, type, level, enabled, serifu, type_name, type_name_kr) VALUES
(1, 1, 'cv_e_tv_1', 'start', 0, 0, '始めるわよ。', '開始', '시작'),
(2, 2, 'cv_e_tv_2', 'traning_start', 0, 0, 'スタート！', 'トレーニング開始', '트레이닝 시작'),
(3, 3, 'cv_e_tv_3', 'success', 0, 0, '$$$$、いい動きね。', '成功', '성공'),
(4, 4, 'cv_e_tv_4', 'end', 0, 0, 'よくやったわ。', '終了', '종료'),
(5, 5, 'cv_e_tv_5', 'failed', 0, 0, '次は最後までやりなさい。', '失敗', '실패'),
(6, 6, 'cv_e_tv_6', 'scenario', 1000, 0, 'あの日の話、してあげる。', 'シナリオ', '시나리오');
INSERT INTO voice_collection_5_ja (total_index, voice_index, voice, type, level, enabled, serifu, type_name, type_name_kr) VALUES
(1, 1, 'cv_sk_tv_1', 'start', 0, 0, '先輩、始めましょう！', '開始', '시작'),
(2, 2, 'cv_sk_tv_2', 'traning_start', 0, 0, 'いきますよー！', 'トレーニング開始', '트레이닝 시작'),
(3, 3, 'cv_sk_tv_3', 'success', 0, 0, '$$$$先輩、さすがです！', '成功', '성공'),
(4, 4, 'cv_sk_tv_4', 'end', 0, 0, 'おつかれさまでした！', '終了', '종료'),
(5, 5, 'cv_sk_tv_5', 'failed', 0, 0, 'ドンマイです！', '失敗', '실패'),
(6, 6, 'cv_sk_tv_6', 'scenario', 1100, 0, '先輩に聞いてほしい話があるんです。', 'シナリオ', '시나리오');
INSERT INTO voice_collection_1_en (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr) VALUES
(1, 1, 'cv_y_tv_1', 'start', 0, 'Let''s start slowly.', 'Start', '시작'),
(2, 2, 'cv_y_tv_2', 'traning_start', 0, 'Here we go.', 'Training start', '트레이닝 시작'),
(3, 3, 'cv_y_tv_3', 'success', 0, 'Nicely done, $$$$.', 'Success', '성공'),
(4, 4, 'cv_y_tv_4', 'end', 0, 'You did well.', 'End', '종료'),
(5, 5, 'cv_y_tv_5', 'failed', 0, 'Please do not push too hard.', 'Failed', '실패'),
(6, 6, 'cv_y_tv_6', 'sp_start', 1, 'This cheer is just for you.', 'Special start', '스페셜 시작');
INSERT INTO voice_collection_2_en (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr) VALUES
(1, 1, 'cv_mr_tv_1', 'start', 0, 'Now, begin!', 'Start', '시작'),
(2, 2, 'cv_mr_tv_2', 'traning_start', 0, 'Start!', 'Training start', '트레이닝 시작'),
(3, 3, 'cv_mr_tv_3', 'success', 0, 'Not bad, $$$$.', 'Success', '성공'),
(4, 4, 'cv_mr_tv_4', 'end', 0, 'Well, you pass.', 'End', '종료'),
(5, 5, 'cv_mr_tv_5', 'failed', 0, 'Not good enough yet.', 'Failed', '실패'),
(6, 6, 'cv_mr_tv_6', 'sp_start', 1, 'Today I will watch you, specially.', 'Special start', '스페셜 시작');
INSERT INTO voice_collection_3_en (total_index, voice_index, voice, type, enabled, serifu, type_name, type_name_kr) VALUES
(1, 1, 'cv_s_tv_1', 'start', 0, 'Shall we start?', 'Start', '시작'),
(2, 2, 'cv_s_tv_2', 'traning_start', 0, 'Ready, go.', 'Training start', '트레이닝 시작'),
(3, 3, 'cv_s_tv_3', 'success', 0, 'Amazing, $$$$.', 'Success', '성공'),
(4, 4, 'cv_s_tv_4', 'end', 0, 'Good job.', 'End', '종료'),
(5, 5, 'cv_s_tv_5', 'failed', 0, 'See you tomorrow.', 'Failed', '실패'),
(6, 6, 'cv_s_tv_6', 'sp_start', 1, 'I will cheer a lot today.', 'Special start', '스페셜 시작');

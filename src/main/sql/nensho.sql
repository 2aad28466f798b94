-- nensho.db, the catalogue the screens read (DataBaseHelper copies it out of the assets).
-- The build (pom, antrun) runs with sqlite3, in this order: this schema, rows/*.sql sorted by
-- name, then assets/db_sql/past_data.sql and assets/db_sql/set_medal_param.sql (which the app
-- also runs on every start), into target/assets/nensho.db.
-- Flags and indexes are INTEGER: 0 = on / open / cleared / owned / new, -1 = off / locked.
-- The player's own state lives in SharedPreferences; A_NenshoUtil.update_* writes it back into
-- episode, addon_N, voice_collection_*, point_system and traning_timestamp.
-- Column names taken from strings (tb_title ...) are those of values/strings_data.xml.

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('ja_JP');

-- A_DB.setDatabase replaces a copied database that lacks this table
CREATE TABLE db_version (version INTEGER);
INSERT INTO db_version VALUES (53);

-- Add-ons; mode is the table's number, addon_code_android the lowercase store SKU, addon_type
-- 0 = bought (money or medals, price in coin), 1 = free, 2 = review, 3 = follow, 4/5 = store links.
-- addon_0: training packs (total_index 0..3 = sit-up, push-up, squat, back extension) and the
-- characters 4 and 5 (AdditionalChacter_04/_05); no total_index above 5 (ShopFragment).
CREATE TABLE addon_0 (total_index INTEGER PRIMARY KEY, addon_code TEXT, addon_code_android TEXT,
	mode INTEGER DEFAULT 0, addon_type INTEGER, enabled INTEGER, coin INTEGER, icon TEXT,
	title TEXT, description TEXT, need_description TEXT, traning_title TEXT, traning_description TEXT);
-- addon_1: characters 0..5 (selected_traning_character, voice_collection_<n>_*)
CREATE TABLE addon_1 (total_index INTEGER PRIMARY KEY, addon_code TEXT, addon_code_android TEXT,
	mode INTEGER DEFAULT 1, addon_type INTEGER, enabled INTEGER, coin INTEGER, icon TEXT,
	title TEXT, title_eng_cv TEXT, description TEXT, need_description TEXT);
-- addon_2: costumes, at least one per character and training; total_index is the training script
-- assets ja/ja_p_traning_<total_index>.plist, in the band of its training (0-99 sit-up, 100-199
-- push-up, 200-299 squat, 300-399 back extension): traning * 100 + character * 10 + n
CREATE TABLE addon_2 (total_index INTEGER PRIMARY KEY, character INTEGER, traning INTEGER,
	order_index INTEGER, addon_code TEXT, addon_code_android TEXT, mode INTEGER DEFAULT 2,
	addon_type INTEGER, enabled INTEGER, coin INTEGER, icon TEXT, title TEXT, description TEXT);
-- shop categories; 3 (restore purchases) has no next page
CREATE TABLE addon_category (category_index INTEGER PRIMARY KEY, category TEXT);

-- Story episodes (the script <head>/<head>_p_scenario_<total_index>.plist). Categories: 0 (0..8)
-- and 1 (9..) sit-up, 2 push-up, 3 squat, 4 back extension, 1000 character 4, 1100 character 5.
-- An episode with point > 0 and point_lock -1 opens once point_system holds that many points.
-- (No level column: MainActivity's voice query binds level to the voice row.)
CREATE TABLE episode (total_index INTEGER PRIMARY KEY, category INTEGER, enabled INTEGER DEFAULT -1,
	clear INTEGER DEFAULT -1, new INTEGER DEFAULT 0, point INTEGER DEFAULT 0,
	point_lock INTEGER DEFAULT -1, title TEXT);
-- points per category (0 also for category 1)
CREATE TABLE point_system (point_system INTEGER PRIMARY KEY, point INTEGER DEFAULT 0);
-- one row per finished training (ResultFragment); time_group yyyyMMdd, timestamp yyyyMMddHHmmss
CREATE TABLE traning_timestamp (time_group TEXT, timestamp TEXT PRIMARY KEY, traning_mode INTEGER,
	traning_time INTEGER, traning_count INTEGER, traning_cal REAL);
-- count voices: voice/<head>/traning/<mode>/<head>_<voicename><n>
CREATE TABLE traning_count_voice (mode INTEGER PRIMARY KEY, voicename TEXT);
-- gallery: gfx/event/<image>.jpg and gfx/event/thumb/<image>.jpg, shown once episode <level> is cleared
CREATE TABLE still_collection (image TEXT, thum TEXT, level INTEGER);
-- settings rows of ProfileFragment; switch / next 0 = the row has a switch / a next page
CREATE TABLE profile (profile_index INTEGER PRIMARY KEY, profile_name TEXT, profile_name_eng TEXT,
	profile_name_kr TEXT, switch INTEGER, next INTEGER);
-- A_DB.read_profile (the profile itself is kept in SharedPreferences, so it starts empty)
CREATE TABLE profile_data (profile_name TEXT PRIMARY KEY, profile_value TEXT);
-- past_data (goals) is created and filled by assets/db_sql/past_data.sql

-- Voice lines per character <n> and language: played as voice/<head>/traning/<n>/<head>_<voice>
-- (downloaded .ogg). type: start, traning_start, success, end, failed, wait, scenario, cheat,
-- sp_<type> (special, enabled 1 until opened), <costume_name>_<type> (a costume's lines, product_id
-- = addon_2.addon_code). level: the episode that must be cleared (0 = from the start);
-- voice_index 999 and above are not listed. serifu: $$$$ = the player's name.
CREATE TABLE voice_collection_0_ja (total_index INTEGER PRIMARY KEY, voice_index INTEGER, voice TEXT, type TEXT, level INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, on_off INTEGER DEFAULT 0, new INTEGER DEFAULT 0, product_id TEXT, serifu TEXT, type_name TEXT, type_name_kr TEXT, mayu TEXT DEFAULT 'normal', eye TEXT DEFAULT 'normal', cheek TEXT DEFAULT 'normal', mouth TEXT DEFAULT 'normal');
CREATE TABLE voice_collection_1_ja (total_index INTEGER PRIMARY KEY, voice_index INTEGER, voice TEXT, type TEXT, level INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, on_off INTEGER DEFAULT 0, new INTEGER DEFAULT 0, product_id TEXT, serifu TEXT, type_name TEXT, type_name_kr TEXT, mayu TEXT DEFAULT 'normal', eye TEXT DEFAULT 'normal', cheek TEXT DEFAULT 'normal', mouth TEXT DEFAULT 'normal');
CREATE TABLE voice_collection_2_ja (total_index INTEGER PRIMARY KEY, voice_index INTEGER, voice TEXT, type TEXT, level INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, on_off INTEGER DEFAULT 0, new INTEGER DEFAULT 0, product_id TEXT, serifu TEXT, type_name TEXT, type_name_kr TEXT, mayu TEXT DEFAULT 'normal', eye TEXT DEFAULT 'normal', cheek TEXT DEFAULT 'normal', mouth TEXT DEFAULT 'normal');
CREATE TABLE voice_collection_3_ja (total_index INTEGER PRIMARY KEY, voice_index INTEGER, voice TEXT, type TEXT, level INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, on_off INTEGER DEFAULT 0, new INTEGER DEFAULT 0, product_id TEXT, serifu TEXT, type_name TEXT, type_name_kr TEXT, mayu TEXT DEFAULT 'normal', eye TEXT DEFAULT 'normal', cheek TEXT DEFAULT 'normal', mouth TEXT DEFAULT 'normal');
CREATE TABLE voice_collection_4_ja (total_index INTEGER PRIMARY KEY, voice_index INTEGER, voice TEXT, type TEXT, level INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, on_off INTEGER DEFAULT 0, new INTEGER DEFAULT 0, product_id TEXT, serifu TEXT, type_name TEXT, type_name_kr TEXT, mayu TEXT DEFAULT 'normal', eye TEXT DEFAULT 'normal', cheek TEXT DEFAULT 'normal', mouth TEXT DEFAULT 'normal');
CREATE TABLE voice_collection_5_ja (total_index INTEGER PRIMARY KEY, voice_index INTEGER, voice TEXT, type TEXT, level INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, on_off INTEGER DEFAULT 0, new INTEGER DEFAULT 0, product_id TEXT, serifu TEXT, type_name TEXT, type_name_kr TEXT, mayu TEXT DEFAULT 'normal', eye TEXT DEFAULT 'normal', cheek TEXT DEFAULT 'normal', mouth TEXT DEFAULT 'normal');
CREATE TABLE voice_collection_0_en (total_index INTEGER PRIMARY KEY, voice_index INTEGER, voice TEXT, type TEXT, level INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, on_off INTEGER DEFAULT 0, new INTEGER DEFAULT 0, product_id TEXT, serifu TEXT, type_name TEXT, type_name_kr TEXT, mayu TEXT DEFAULT 'normal', eye TEXT DEFAULT 'normal', cheek TEXT DEFAULT 'normal', mouth TEXT DEFAULT 'normal');
CREATE TABLE voice_collection_1_en (total_index INTEGER PRIMARY KEY, voice_index INTEGER, voice TEXT, type TEXT, level INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, on_off INTEGER DEFAULT 0, new INTEGER DEFAULT 0, product_id TEXT, serifu TEXT, type_name TEXT, type_name_kr TEXT, mayu TEXT DEFAULT 'normal', eye TEXT DEFAULT 'normal', cheek TEXT DEFAULT 'normal', mouth TEXT DEFAULT 'normal');
CREATE TABLE voice_collection_2_en (total_index INTEGER PRIMARY KEY, voice_index INTEGER, voice TEXT, type TEXT, level INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, on_off INTEGER DEFAULT 0, new INTEGER DEFAULT 0, product_id TEXT, serifu TEXT, type_name TEXT, type_name_kr TEXT, mayu TEXT DEFAULT 'normal', eye TEXT DEFAULT 'normal', cheek TEXT DEFAULT 'normal', mouth TEXT DEFAULT 'normal');
CREATE TABLE voice_collection_3_en (total_index INTEGER PRIMARY KEY, voice_index INTEGER, voice TEXT, type TEXT, level INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, on_off INTEGER DEFAULT 0, new INTEGER DEFAULT 0, product_id TEXT, serifu TEXT, type_name TEXT, type_name_kr TEXT, mayu TEXT DEFAULT 'normal', eye TEXT DEFAULT 'normal', cheek TEXT DEFAULT 'normal', mouth TEXT DEFAULT 'normal');

-- Voice packs to download: every file (under the files directory, .m4a read as .ogg) must be
-- there before the pack's voices play; an empty list means nothing to download.
-- <head>_traning_<n> lists voice_collection_<n>_<head> (rows/90_file_lists.sql), <head>_episode_0
-- the story voices of episode 0 (voice/<head>/story/00/<head>_<voicename>).
CREATE TABLE ja_traning_0 (file TEXT);
CREATE TABLE ja_traning_1 (file TEXT);
CREATE TABLE ja_traning_2 (file TEXT);
CREATE TABLE ja_traning_3 (file TEXT);
CREATE TABLE ja_traning_4 (file TEXT);
CREATE TABLE ja_traning_5 (file TEXT);
CREATE TABLE en_traning_0 (file TEXT);
CREATE TABLE en_traning_1 (file TEXT);
CREATE TABLE en_traning_2 (file TEXT);
CREATE TABLE en_traning_3 (file TEXT);
CREATE TABLE ja_episode_0 (file TEXT);
CREATE TABLE en_episode_0 (file TEXT);

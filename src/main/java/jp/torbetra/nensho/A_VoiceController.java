/*
 * Plays one voice clip at a time through a single shared static A_CustomPlayer that every call
 * reuses. init_voice resets that player, loads a clip from the APK assets or from a raw resource,
 * and applies volume, looping, tag, delay and listener; it starts the clip if auto_play is set.
 * pause, start and set_volume act only while the player exists. stop releases the player and
 * clears the field, so the next init_voice builds a fresh one.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

public class A_VoiceController {
	static public A_CustomPlayer player = null;

	static public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	static public void start() {
		if (player != null) {
			player.start();
		}
	}

	static public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	static public void set_volume(float volume) {
		if (player != null) {
			player.setVolume(volume, volume);
		}
	}


	/*
	 * ボイスファイルの再生処理
	 */
	static public void init_voice(Context context, String name, A_OnCompletionListener listener) {
		init_voice(context, listener, name, 0, 0, true, 1.0f, false);
	}
	static public void init_voice(Context context, A_OnCompletionListener listener, String name, int delay_time, int tag, boolean auto_play, float volume, boolean loop) {

		try {
			// The language head chooses the asset subfolder, and names are lowercased, so "Hello"
			// and "hello" both load voice/<head>/hello.ogg.
			String language_head = A_NenshoUtil.use_head(context);
			name = name.toLowerCase();
			
			// This files-directory path is only logged; the sound itself is opened from the assets
			// below.
			String filepath = context.getFilesDir().getPath() + "/resources/voice/" + language_head + "/";
			MyLog.show(context, filepath + name + ".ogg");
			
			if (player == null) {
				player = new A_CustomPlayer();
			}
			// reset returns the reused player to its idle state, whatever it was playing, so that
			// a new data source can be set.
			player.reset();
			AssetFileDescriptor afd = context.getAssets().openFd("voice/" + language_head + "/" + name + ".ogg");

			// The offset and length pick out this clip within the asset file, which is why they
			// are passed along with the descriptor.
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();

			player.prepare();
			player.seekTo(0);
			player.setVolume(volume, volume);
			player.setLooping(loop);
			player.setTag(tag);
			player.setDelayTime(delay_time);
			player.setListener(listener);			
			if(auto_play)
				player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
		catch (IllegalStateException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			// A voice that cannot be read ends at once, so a caller waiting on the listener goes on.
			if (listener != null) {
				listener.onCustomCompletion(player, tag);
			}
		}
	}

	static public void init_voice(Context context, int resource_id, A_OnCompletionListener listener) {
		init_voice(context, listener, resource_id, 0, 0, true, 1.0f, false);
	}
	static public void init_voice(Context context, A_OnCompletionListener listener, int resource_id, int delay_time, int tag, boolean auto_play, float volume, boolean loop) {

		// Builds an android.resource URI from the app's package name and the numeric resource id,
		// which setDataSource(context, uri) then opens.
		Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resource_id);
		try {
			if (player == null) {
				player = new A_CustomPlayer();
			}
			player.reset();
			player.setDataSource(context, uri);
			player.prepare();
			player.seekTo(0);
			player.setVolume(volume, volume);
			player.setLooping(loop);
			player.setTag(tag);
			player.setDelayTime(delay_time);
			player.setListener(listener);
			if(auto_play)
				player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
		catch (IllegalStateException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			// A voice that cannot be read ends at once, so a caller waiting on the listener goes on.
			if (listener != null) {
				listener.onCustomCompletion(player, tag);
			}
		}
	}

}

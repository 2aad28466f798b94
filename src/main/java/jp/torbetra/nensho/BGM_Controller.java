/*
 * Holds the background-music player in one shared static field that other code assigns. pause,
 * start and volume calls do nothing while it is null, and stop_bgm stops the player and clears the
 * field.
 */
package jp.torbetra.nensho;

public class BGM_Controller {

	static public A_CustomPlayer player = null;

	static public void pause_bgm() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	static public void start_bgm() {
		if (player != null) {
			player.start();
		}
	}

	static public void stop_bgm() {
		if (player != null) {
			player.stop();
			player = null;
		}
	}

	static public void set_volume(float volume) {
		if (player != null) {
			player.setVolume(volume, volume);
		}
	}
}

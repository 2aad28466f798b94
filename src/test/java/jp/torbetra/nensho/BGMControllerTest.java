/*
 * Drives the static music controller and the custom player it wraps, through Robolectric's shadow
 * media player. The shadow's media info provider sets how long each file plays. The controller
 * acts on one shared static player, which the test assigns directly. stop_bgm stops that player
 * and clears the field, and after that start and pause leave it silent. The voice test checks that
 * init_voice still reports its tag to the listener when a source cannot be found or read.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BGMControllerTest {
	/** A prepared player; the device's part: the file plays for ten seconds. */
	static A_CustomPlayer ten_second_player() throws Exception {
		// The provider applies to every data source the shadow sees: 10000 ms of playback and no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		A_CustomPlayer player = new A_CustomPlayer();
		player.setDataSource("bgm/bgm_title.ogg");
		// The player is prepared before any test starts it, since a media player only starts from
		// the prepared or paused state.
		player.prepare();
		return player;
	}

	@Test
	public void pauses_starts_sets_the_volume_and_stops_the_player_handed_to_it() throws Exception {
		A_CustomPlayer player = ten_second_player();
		// Assigning the static field directly puts this player under the controller's calls.
		BGM_Controller.player = player;

		BGM_Controller.start_bgm();
		assertTrue(player.isPlaying());
		BGM_Controller.set_volume(0.25f);
		// The volume must reach both channels, compared exactly with zero tolerance.
		assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0f);
		assertEquals(0.25f, shadowOf(player).getRightVolume(), 0f);
		BGM_Controller.pause_bgm();
		assertFalse(player.isPlaying());
		// Pause leaves the player in PAUSED, so the next start resumes it without a new prepare.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		BGM_Controller.start_bgm();
		assertTrue(player.isPlaying());

		BGM_Controller.stop_bgm();
		// stop_bgm both stops the player and clears the static field.
		assertNull(BGM_Controller.player);
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		// with no player the calls do nothing
		BGM_Controller.start_bgm();
		BGM_Controller.pause_bgm();
		assertFalse(player.isPlaying());
	}

	@Test
	public void the_player_stops_reporting_play_after_pause_stop_or_an_end_without_listener() throws Exception {
		A_CustomPlayer player = ten_second_player();
		// A listener is set first, so the end of playback is only reached without a listener after
		// removeListener below.
		player.setListener((mp, tag) -> {});
		player.start();
		player.pause();
		assertFalse(player.isPlaying());
		player.start();
		player.stop();
		assertFalse(player.isPlaying());
		// After stop, the player has to be prepared again before it can start.
		player.prepare();
		player.start();
		player.removeListener();
		// Idling the main looper for 11 seconds runs past the 10-second length, so playback ends
		// with the listener already removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(player.isPlaying());
	}

	@Test
	public void a_voice_that_cannot_be_read_still_reports_its_end_and_stop_releases_the_voice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A raw resource with a null listener loads a player into the static field, and stop must
		// take that player to END.
		A_VoiceController.init_voice(app, R.raw.decision21, null);
		A_CustomPlayer player = A_VoiceController.player;
		A_VoiceController.stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		int[] ended = { 0, 0 };
		// A voice name with no matching resource still calls the listener with its tag, 7.
		A_VoiceController.init_voice(app, (mp, tag) -> ended[0] = tag, "no_such_voice", 0, 7, true, 1f, false);
		Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.decision21);
		// Registering an IOException for the resource's data source makes loading that URI fail,
		// so the next init takes its failure path.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, uri), new IOException());
		A_VoiceController.init_voice(app, (mp, tag) -> ended[1] = tag, R.raw.decision21, 0, 8, true, 1f, false);
		assertEquals(7, ended[0]);
		assertEquals(8, ended[1]);
		// The static field is cleared so that later tests do not start with this player.
		A_VoiceController.player = null;
	}
}

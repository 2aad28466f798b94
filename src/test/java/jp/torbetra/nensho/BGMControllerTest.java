package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BGMControllerTest {
	@Test
	public void pauses_starts_sets_the_volume_and_stops_the_player_handed_to_it() throws Exception {
		// the device's part: the file plays for ten seconds
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		A_CustomPlayer player = new A_CustomPlayer();
		player.setDataSource("bgm/bgm_title.ogg");
		player.prepare();
		BGM_Controller.player = player;

		BGM_Controller.start_bgm();
		assertTrue(player.isPlaying());
		BGM_Controller.set_volume(0.25f);
		assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0f);
		assertEquals(0.25f, shadowOf(player).getRightVolume(), 0f);
		BGM_Controller.pause_bgm();
		assertFalse(player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		BGM_Controller.start_bgm();
		assertTrue(player.isPlaying());

		BGM_Controller.stop_bgm();
		assertNull(BGM_Controller.player);
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		// with no player the calls do nothing
		BGM_Controller.start_bgm();
		BGM_Controller.pause_bgm();
		assertFalse(player.isPlaying());
	}
}

/*
 * Checks the device helper's answers on the network and the locale. It replaces the active network
 * in the shadow connectivity service and changes the JVM's default locale between calls.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
	@Test
	public void connection_state_is_1_only_on_wifi() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network gives state 1 and counts as connected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, DeviceUtil.getConnectionState(activity));
		assertTrue(DeviceUtil.isConnected(activity));

		// Mobile data is connected as well but reports state 0, so state 1 marks Wi-Fi alone.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(0, DeviceUtil.getConnectionState(activity));
		assertTrue(DeviceUtil.isConnected(activity));

		// With no active network the state falls back to 0 and isConnected is false. A null
		// context is also answered with false rather than an exception.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, DeviceUtil.getConnectionState(activity));
		assertFalse(DeviceUtil.isConnected(activity));
		assertFalse(DeviceUtil.isConnected(null));
	}

	@Test
	public void country_code_is_ja_or_en() {
		// The Japan locale gives ja. Korea, neither Japanese nor English, still gives en.
		Locale.setDefault(Locale.JAPAN);
		assertEquals("ja", DeviceUtil.getCurrentCountryCode());
		Locale.setDefault(Locale.KOREA);
		assertEquals("en", DeviceUtil.getCurrentCountryCode());
	}
}

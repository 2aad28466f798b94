// Stand-in for the Log class of Immersion's haptics SDK, written from the app's calls: hands
// the message on to Android's log.
package com.immersion.content;

public class Log {
	public static int v(final String pTag, final String pMessage) {
		return android.util.Log.v(pTag, pMessage);
	}
}

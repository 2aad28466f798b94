/*
 * Checks that CommandController.make_data turns a small script into the ordered list of command
 * maps. The script is stored as an asset entry inside a temporary zip. A fresh AssetManager is
 * pointed at that zip, and a ContextWrapper hands that manager out from getAssets, so make_data
 * reads the script through the context. The result is then compared whole against maps built by
 * the map helper.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandControllerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Lines end in CRLF and include a comment line, a tab-indented line and spaces inside
	 * parentheses. The eleven lines give nine maps, so lines and commands do not pair one to one.
	 */
	private static final String SCRIPT = "dScriptName(str1(ep1))\r\n"
			+ "// 冒頭\r\n"
			+ "\teReadyMsgLie(str1(第一話))\r\n"
			+ "iChangeImg(str1(pictures/BG/bg_room.jpg))\r\n"
			+ "iLoadSound(str1(#localPath,soundRes/voice/v_001.m4a))\r\n"
			+ "eSay( str1(おはよう) )\r\n"
			+ "eMsg(str1($では、 @<))\r\n"
			+ "iStopSound()\r\n"
			+ "eMsg()\r\n"
			+ "iVibrationFrame(val1(3),val2(2))\r\n"
			+ "iExpEyeSmile()\r\n";

	/** make_data reads the script from the assets, so it is packed as an asset of a temporary apk. */
	@Test
	public void make_data_turns_a_script_into_main_activity_commands() throws Exception {
		File apk = tmp.newFile("script.apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		// The entry name must start with assets/ for the AssetManager to list it as ep1.txt.
		zip.putNextEntry(new ZipEntry("assets/ep1.txt"));
		// The bytes are encoded as UTF-8 so the Japanese text is read back unchanged.
		zip.write(SCRIPT.getBytes("UTF-8"));
		zip.close();
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		// Only getAssets is overridden; every other call goes to the Robolectric application.
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override public AssetManager getAssets() {
				return assets;
			}
		};

		ArrayList<Map<String, ?>> data = CommandController.make_data(context, "ep1.txt");

		// Traced from the script: the image path loses its folder and extension (bg_room), and the
		// sound loses #localPath, folder and extension (v_001). eSay gives speaktype 1 and eMsg
		// gives 0. The eMsg text keeps $では and drops what follows the comma, and val1 and val2
		// become power and repeart with vibrate_time 200.
		List<Map<String, String>> expected = Arrays.asList(
				map("command", "dialog_remove"),
				map("command", "title_call", "words", "第一話"),
				map("command", "background", "path", "bg_room"),
				map("command", "iLoadSound", "voicename", "v_001"),
				map("command", "dialog", "words", "おはよう", "speaktype", "1"),
				map("command", "dialog", "words", "$では", "speaktype", "0"),
				map("command", "dialog_remove"),
				map("command", "start_vibration", "power", "3", "repeart", "2", "vibrate_time", "200"),
				map("command", "iExpEyeSmile"));
		// List equality makes the order of the maps matter, while HashMap equality ignores the
		// order of keys inside each map.
		assertEquals(expected, data);
	}

	/**
	 * Pairs alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException when
	 * it reads the last value.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}

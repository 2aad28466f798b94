/*
 * Checks that A_Plist turns a plist script from the assets into maps and lists, and that its typed
 * getters convert string values and fall back to defaults. Before each test a zip of three asset
 * files is built. ctx is a context whose application context serves that zip, so reads go through
 * ctx as the app's go through its own context. Unparsable or absent files must give null.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A_Plist reading a script from the assets, as MainActivity and TraningSetFragment do. */
@RunWith(RobolectricTestRunner.class)
public class PlistTest {
	/**
	 * Every value is a string, so the getters must turn "2", "true" and "0.5" into numbers and
	 * booleans themselves. The second dict holds escaped quotes, an ampersand, a less-than sign
	 * and a newline.
	 */
	static final String SCRIPT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
			+ "\t<key>traning</key>\n\t<array>\n\t\t<dict><key>command</key><string>traning_init</string>"
			+ "<key>traning_type</key><string>2</string><key>sync_background_second</key><string>true</string>"
			+ "<key>volume</key><string>0.5</string></dict>\n"
			+ "\t\t<dict><key>command</key><string>dialog</string><key>words</key><string>&quot;がんばって&quot;</string>"
			+ "<key>note</key><string>腹筋 &amp; 背筋 &lt;3\nもう一回</string></dict>\n\t</array>\n"
			+ "\t<key>chara</key>\n\t<dict><key>name</key><string>まゆ</string></dict>\n</dict>\n</plist>\n";
	Context ctx;

	@Before
	public void assets() throws Exception {
		// the app's assets plus a test package holding ja/ja_p_t.plist, en/en_p_t.plist and a broken one
		Context app = RuntimeEnvironment.getApplication();
		File zip = new File(app.getFilesDir(), "test_assets.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		String[][] files = { { "ja/ja_p_t.plist", SCRIPT }, { "en/en_p_t.plist", SCRIPT.replace("まゆ", "Mayu") }, { "ja/broken.plist", "<plist><dict><key>a</key>" } };
		for (String[] f : files) {
			out.putNextEntry(new ZipEntry("assets/" + f[0]));
			out.write(f[1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		// AssetManager offers no public way to add a path, so a new instance gets the zip through
		// addAssetPath, called by reflection.
		final AssetManager am = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, zip.getPath());
		final Context with_assets = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return am;
			}
		};
		// This wrapper overrides only getApplicationContext. Code that reaches assets through the
		// application context sees the zip, while preferences and files still come from the real
		// application.
		ctx = new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return with_assets;
			}
		};
		A_NenshoUtil.set_package_name(app);
	}

	@Test
	public void reads_a_script_and_its_values() {
		Map plist = A_Plist.read_plist_xml(ctx, "ja", "t.plist", true);
		Map first = (Map) A_Plist.getArray(plist, "traning").get(0);
		assertEquals("traning_init", A_Plist.getString(first, "command"));
		assertEquals(2, (int) A_Plist.getInteger(first, "traning_type"));
		assertEquals(7, (int) A_Plist.getInteger(first, "count", 7));
		assertEquals(0, (int) A_Plist.getInteger(first, "count"));
		assertTrue(A_Plist.getBoolean(first, "sync_background_second"));
		assertFalse(A_Plist.getBoolean(first, "missing"));
		assertEquals(0.5f, A_Plist.getFloat(first, "volume", 1f), 0f);
		// The first dict has no words key, so getString gives "" without a default and gives the
		// default itself, here null, when one is passed.
		assertEquals("", A_Plist.getString(first, "words"));
		assertNull(A_Plist.getString(first, "words", null));
		// entities are decoded once, by the parser; line breaks stay in the text
		Map second = (Map) A_Plist.getArray(plist, "traning").get(1);
		assertEquals("\"がんばって\"", A_Plist.getString(second, "words"));
		assertEquals("腹筋 & 背筋 <3\nもう一回", A_Plist.getString(second, "note"));
		assertEquals("まゆ", A_Plist.getString(A_Plist.getDic(plist, "chara"), "name"));
		// English profile: en_p_ scripts
		A_NenshoUtil.save_profile(ctx, "language_mode", "2");
		assertEquals("Mayu", A_Plist.getString(A_Plist.getDic(A_Plist.read_plist_xml(ctx, "en", "t.plist", true), "chara"), "name"));
	}

	@Test
	public void a_broken_or_missing_script_gives_null() {
		// A truncated file gives null and leaves a non-empty error_read_plist value in A_Data; a
		// file that is not there gives null as well.
		assertNull(A_Plist.read_plist_xml(ctx, "ja", "broken.plist", false));
		assertNotEquals("", A_Data.loadStringData(ctx, "error_read_plist"));
		assertNull(A_Plist.read_plist_xml(ctx, "ja", "none.plist", false));
	}
}

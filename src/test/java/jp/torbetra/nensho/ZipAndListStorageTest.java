/*
 * Tests A_File's zip writers and A_Data's storage helpers against an activity's files folder. file
 * writes UTF-8 text and creates the folders it needs; read opens one entry of an encrypted zip
 * with zip4j and returns up to 256 bytes as text; refused expects that read to throw. The zip test
 * checks that each archive opens only with its password, and the storage test checks that values
 * come back equal, with an empty list loading as null.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.*;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import Util.ArrayHash;
import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A_File's password zips and A_Data's lists and Gson storage. */
@RunWith(RobolectricTestRunner.class)
public class ZipAndListStorageTest {
	/**
	 * Built but not set up; only its files folder is used.
	 */
	Activity act = Robolectric.buildActivity(Activity.class).get();

	File file(String name, String text) throws Exception {
		File f = new File(act.getFilesDir(), name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	static String read(String zip, String entry, String pass) throws Exception {
		ZipFile z = new ZipFile(zip);
		assertTrue(z.isEncrypted());
		// A null pass leaves the archive with no password set.
		if (pass != null) z.setPassword(pass);
		InputStream in = z.getInputStream(z.getFileHeader(entry));
		byte[] buf = new byte[256];
		// A single read into 256 bytes; the entries here are shorter than that.
		int len = in.read(buf);
		in.close();
		return new String(buf, 0, len, "UTF-8");
	}

	static void refused(String zip, String entry, String pass) {
		try {
			read(zip, entry, pass);
			fail("opened with " + pass);
		} catch (Exception expected) {
			// zip4j refuses the entry, or its CRC on reading
		}
	}

	@Test
	public void zips_open_with_their_password_and_not_without() throws Exception {
		String a = file("a.plist", "腹筋 30回").getPath();
		String b = file("b.txt", "squat").getPath();
		File dst = new File(act.getFilesDir(), "backup.zip");
		// ZipAll returns the destination's absolute path; with a null password it writes an
		// archive that is not encrypted.
		assertEquals(dst.getAbsolutePath(), A_File.ZipAll(act, dst, Arrays.asList(a, b), "pass1234"));
		assertEquals("腹筋 30回", read(dst.getPath(), "a.plist", "pass1234"));
		assertEquals("squat", read(dst.getPath(), "b.txt", "pass1234"));
		refused(dst.getPath(), "a.plist", null);
		refused(dst.getPath(), "b.txt", "wrong");
		File plain = new File(act.getFilesDir(), "plain.zip");
		assertEquals(plain.getPath(), A_File.ZipAll(act, plain, Arrays.asList(b), null));
		assertFalse(new ZipFile(plain).isEncrypted());

		file("voice/ja_01.ogg", "ogg");
		String all = new File(act.getFilesDir(), "all.zip").getPath();
		// A folder passed to zip_all is stored under its own name, so the file becomes the entry
		// voice/ja_01.ogg.
		A_File.zip_all(act, Arrays.asList(a, new File(act.getFilesDir(), "voice").getPath()), all, "pw", "MS932");
		assertEquals("腹筋 30回", read(all, "a.plist", "pw"));
		assertEquals("ogg", read(all, "voice/ja_01.ogg", "pw"));
		refused(all, "voice/ja_01.ogg", null);
	}

	@Test
	public void lists_and_maps_come_back_as_stored() {
		assertNull(A_Data.load_arraylist(act, "stamp"));
		// An empty string inside the list survives a save and a load.
		A_Data.save_arraylist(act, new ArrayList<String>(Arrays.asList("s01", "", "s03")), "stamp");
		assertEquals(Arrays.asList("s01", "", "s03"), A_Data.load_arraylist(act, "stamp"));
		A_Data.save_arraylist(act, new ArrayList<String>(), "stamp");
		// Saving an empty list loads back as null, the same as never saving.
		assertNull(A_Data.load_arraylist(act, "stamp"));

		assertNull(A_Data.load_arraylist_data(act, "rows"));
		ArrayHash rows = new ArrayHash();
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("title", "第1話");
		row.put("enabled", "0");
		rows.add(row);
		// An empty map inside the list survives as well.
		rows.add(new HashMap<String, String>());
		A_Data.save_arraylist_data(act, "rows", rows);
		assertEquals(rows, A_Data.load_arraylist_data(act, "rows"));

		assertNull(A_Data.load_hashmap_data(act, "map"));
		A_Data.save_hashmap_data(act, "map", row);
		assertEquals(row, A_Data.load_hashmap_data(act, "map"));
	}
}

/*
 * Static file helpers for the app's private files folder. They list and delete files by name
 * prefix or suffix, delete folders recursively, copy raw resources and assets into private
 * storage, build ZIP archives with optional passwords through two ZIP libraries, copy whole files
 * over channels, and look up asset names. The static fields am and mapList are shared across
 * calls, and the asset lookup keeps the list its first call loaded.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

import jp.hishidama.zip.ZipCloak;
import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class A_File {
	private static AssetManager am;
	
	//ファイルの存在チェック
	public static boolean returnFile(String path) {
		File file = new File(path);
		return file.exists();
	}
	//ファイルファイル名の抽出
	public static File[] returnFileName(Context context, String extension) {
		// Mode 0 matches the start of the name, so the argument here is a prefix such as "tmp_";
		// File.listFiles returns null if the folder cannot be read.
		File dir = new File(context.getFilesDir().toString());
		File[] files = dir.listFiles(getFileExtensionFilter(extension, 0));
		return files;
	}
	//ファイルの削除
	public static boolean returnRemove(Context context, String extension) {
		File dir = new File(context.getFilesDir().toString());
		File[] files = dir.listFiles(getFileExtensionFilter(extension, 0));
		// Each delete result is ignored and true is returned regardless.
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		return true;
	}
	//バックアップファイル削除
	public static boolean returnRemoveBack(Context context, String extension) {
		File dir = new File(context.getFilesDir().toString());
		// Mode 1 matches the end of the name, so the argument here is a suffix.
		File[] files = dir.listFiles(getFileExtensionFilter(extension, 1));
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		return true;
	}

	public static FilenameFilter getFileExtensionFilter(final String extension, final int mode) {
		return new FilenameFilter() {
			public boolean accept(final File file, final String name) {
				//mode 0 は名前の前、それ以外は名前の後ろで判別
				if (mode == 0) {
					return name.startsWith(extension);
				} else {
					return name.endsWith(extension);
				}
			}
		};
	}
	public static boolean deleteFile(File dirOrFile){
		// Works depth first, children before their parent, because File.delete fails on a
		// non-empty folder. The first failing child stops the walk and returns false, leaving
		// later siblings and the parent in place. A path that does not exist returns false from
		// delete.
		if (dirOrFile.isDirectory()) {
			String[] children = dirOrFile.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteFile(new File(dirOrFile, children[i]));
					if (!success) {
						return false;
					}
			}
		}
		return dirOrFile.delete();
	}

	public static void copyRawFile(Context context, int inRes, String outFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(inRes);
			out = context.openFileOutput(outFile, Context.MODE_PRIVATE);
			byte[] buff = new byte[4096];
			int size;
			// Copies in 4096-byte chunks until read returns -1. Any exception closes both streams
			// and is swallowed, so the caller gets no sign of failure.
			while ((size = in.read(buff)) >= 0) {
				out.write(buff, 0, size);
			}
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception ignore) {
			}
		}
	}

	public static void copyAssetFile(Context context, String inFile) {
		// Uses the asset's own name as the output name in the files folder.
		copyAssetFile(context, inFile, inFile);
	}

	public static void copyAssetFile(Context context, String inFile, String outFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(inFile, AssetManager.ACCESS_BUFFER);
			out = context.openFileOutput(outFile, Context.MODE_PRIVATE);
			byte[] buff = new byte[4096];
			int size;
			while ((size = in.read(buff)) >= 0) {
				out.write(buff, 0, size);
			}
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception ignore) {
			}
		}
	}

	public static void copy_plist(Context context, String plist_arr[])
	{
		for (int i = 0; i < plist_arr.length; i++)
		{
			// Each name gets ".plist" appended; for example "profile" copies asset profile.plist
			// to profile.plist in the files folder.
			copyAssetFile(context, plist_arr[i] + ".plist");
		}
	}

	/**
	 * Fixed settings used by zip_all: deflate at normal level with 256-bit AES on each entry.
	 */
	private static int compressionMethod = Zip4jConstants.COMP_DEFLATE;
	private static int compressionLevel = Zip4jConstants.DEFLATE_LEVEL_NORMAL;
	private static int encryptionMethod = Zip4jConstants.ENC_METHOD_AES;
	private static int aesKeyStrength = Zip4jConstants.AES_STRENGTH_256;

	public static void zip_all(Activity act, List<String> input_files, String file, String pass, String encodeCharset)
			throws ZipException, IOException {
		ZipFile zipFile = new ZipFile(file);
		// encodeCharset must be non-null; an empty string keeps the library's default file-name
		// charset.
		if (!encodeCharset.isEmpty()) {
			zipFile.setFileNameCharset(encodeCharset);
		}
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(compressionMethod);
		parameters.setCompressionLevel(compressionLevel);
		// Encryption is switched on even when pass is null, and in that case no password is set on
		// the parameters.
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(encryptionMethod);
		parameters.setAesKeyStrength(aesKeyStrength);
		if (pass != null) {
			parameters.setPassword(pass);
		}
		for (String input_file : input_files) {
			File input = new File(input_file);
			// Folders are added together with their contents and plain files one by one, all with
			// the same parameters.
			if (input.isDirectory()) {
				zipFile.addFolder(input, parameters);
			} else {
				zipFile.addFile(input, parameters);
			}
		}
	}

	/**
	 * ZIPファイルを作成します。
	 *
	 * @param dstFile       　作成するZIPファイル
	 * @param srcFileNames 　圧縮するファイルの名前(フルパス）
	 * @param passWord     くファイルに付けるパスワード
	 * @return ZIPファイルの名前
	 */
	public static String ZipAll(Activity act, File dstFile, List<String> srcFileNames, String passWord) {
		String result = "";
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			// パスワード有りの場合は別のファイルに作り、それを暗号化して dstFile に書く
			File nonPassFile = (passWord == null || passWord.length() == 0) ? dstFile : new File(dstFile.getPath() + ".nopass");
			fos = new FileOutputStream(nonPassFile);
			ZipOutputStream zos = new ZipOutputStream(fos);
			//パスワード設定
			if (passWord != null && 0 < passWord.length()) zos.setPassword(passWord.getBytes("MS932"));

			byte[] buf = new byte[1024];
			int len;
			for (String srcName : srcFileNames) {
				// Only the last path part becomes the entry name, so two sources with the same
				// file name in different folders give two entries with the same name.
				String fName = new File(srcName).getName();
				ZipEntry ze = new ZipEntry(fName);
				is = new FileInputStream(srcName);
				zos.putNextEntry(ze);
				while ((len = is.read(buf)) != -1) zos.write(buf, 0, len);

				is.close();
				zos.closeEntry();
			}
			zos.close();
			//パスワード有りの場合はファイルにセット
			String nonPassFileName = nonPassFile.getPath();
			if (passWord == null || passWord.length() == 0) {
				result = nonPassFileName;
			} else {
				// ZipCloak reads the temp archive and writes an encrypted copy to dstFile, then
				// the temp file is removed. result becomes "" if the encryption throws.
				result = setZipToPassWord(nonPassFileName, dstFile.getAbsolutePath(), passWord);
				nonPassFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Path of the finished archive, or "" when any step threw.
		return result;
	}

		/**
		 * 作成されたZIPファイルにパスワードを設定します。
		 *
		 * @param srcName　元になるファイル
		 * @param dstName パスワード付きのファイル名
		 * @param passWord パスワード
		 * @return パスワード付きファイルのファイル名
		 */
		private static String setZipToPassWord(String srcName, String dstName, String passWord) {
			String result = "";
			try {
				File src = new File(srcName);
				ZipCloak zip = new ZipCloak(src);
				File dst = new File(dstName);
				// Password bytes use MS932 here and in ZipAll, so both steps see the same bytes
				// for a non-ASCII password.
				zip.encrypt(dst, passWord.getBytes("MS932"));
				result = dstName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		public static void copyTransfer(String src, String dest) throws IOException {
			FileChannel srcChannel = new FileInputStream(src).getChannel();
			FileChannel destChannel = new FileOutputStream(dest).getChannel();
			try {
				// Copies from position 0 for the length the source has when the call starts; both
				// channels are closed even if the transfer throws.
				srcChannel.transferTo(0, srcChannel.size(), destChannel);
			} finally {
				srcChannel.close();
				destChannel.close();
			}
		}

	// アセット一覧は初回呼び出し時の一覧を使い回す
	private static List<String> mapList = null;
	public static boolean checkIfInAssets(Context context, String filename, String target) {
		if (mapList == null) {
			am = context.getApplicationContext().getAssets();
			try {
				mapList = Arrays.asList(am.list(target));
				for (String st : mapList) {
					MyLog.show(context, "file:" + st);
				}
			} catch (IOException e) {
			}
		}
		// Compares bare names as returned by AssetManager.list, so filename must not include the
		// target folder.
		return mapList.contains(filename);
	}

}

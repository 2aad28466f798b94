package jp.torbetra.nensho;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class A_Plist {
	//
	// [NSDictionary]
	//
	// ＊read_plist_xml
	//
	// @ Context context
	// @ String asset_folder アセットフォルダ名
	// @ String plist ファイル名
	// @ boolean trans 言語別のファイル（en_p_ / ja_p_）を読み込む場合はtrue

	// !!注意点
	//   ****値の読み込みの際にはDoubleではなく、Stringで取得すること

	public static Map read_plist_xml(Context context, String asset_folder, String plist, boolean trans) {

		String langPrefix = "";
		if (trans) {
			// 言語設定に応じたファイル名の接頭辞
			if (Integer.parseInt(A_NenshoUtil.load_profile(context, "language_mode", "0")) == 2) {
				langPrefix = "en_p_";
			} else {
				langPrefix = "ja_p_";
			}
		}
		Map ret_plist = null;
		InputStream oInStream = null;
		String xml = "";  // エラー処理用
		try {
			AssetManager oAssetManager = context.getApplicationContext().getAssets();
			String sFileName = asset_folder + "/" + langPrefix + plist;
			oInStream = oAssetManager.open(sFileName);

			BufferedReader reader = new BufferedReader(new InputStreamReader(oInStream, "UTF-8"));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				total.append(line).append('\n');
			}
			ret_plist = Plist.fromXml(total.toString());
			oInStream.close();
			return ret_plist;
		} catch (XmlParseException e) {
			e.printStackTrace();
			A_Data.saveStringData(context, "error_read_plist", xml + "   " + e.getMessage());
			try {
				oInStream.close();
			} catch (Exception ignore) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (oInStream != null) {
				try {
					oInStream.close();

				} catch (Exception ignore) {
				}
			}
		}
		return ret_plist;
	}



	// ＊getArray
	// @ Map plist　配列を含む辞書
	// @ String key キー

	public static ArrayList getArray(Map plist, String key) {
		return (ArrayList) plist.get(key);
	}

	// ＊getArray
	// @ Map plist　配列を含む辞書
	// @ int no キー番号
	public static ArrayList getArray(Map plist, int no) {
		return (ArrayList) plist.get(no);
	}

	// ＊getString
	// @ Map plist　辞書
	// @ String key キー（無い場合は空文字）
	public static String getString(Map plist, String key) {
		String p_str = (String) plist.get(key);
		if (p_str == null) {
			p_str = "";
		}
		return p_str;
	}

	// ＊getDic
	// 辞書内の辞書を取得するときに使用すべき関数
	// @ Map plist 辞書内辞書の親辞書の変数
	// @ String key キー
	public static Map getDic(Map plist, String key) {
		return (Map) plist.get(key);
	}

	// ＊getString
	// @ Map plist　辞書
	// @ String key キー
	// @ String def　デフォルト値
	public static String getString(Map plist, String key, String def) {

		String p_str = (String) plist.get(key);

		return (p_str != null ? p_str : def);
	}

	// ＊getInteger
	// @ Map plist　辞書
	// @ String key キー（無い場合は0）
	public static Integer getInteger(Map plist, String key) {

		String p_str = (String) plist.get(key);
		Integer ret = (p_str == null ? 0 : Integer.parseInt(p_str));

		return ret;
	}

	// ＊getInteger
	// @ Map plist　辞書
	// @ String key キー
	// @ int no　デフォルト値
	public static Integer getInteger(Map plist, String key, int no) {

		String p_str = (String) plist.get(key);
		Integer ret = (p_str == null ? no : Integer.parseInt(p_str));

		return ret;
	}

	// ＊getBoolean
	// @ Map plist　辞書
	// @ String key キー（無い場合はfalse）
	public static Boolean getBoolean(Map plist, String key) {

		String p_str = (String) plist.get(key);
		Boolean ret = (p_str == null ? false : Boolean.parseBoolean(p_str));

		return ret;
	}

	// ＊getFloat
	// @ Map plist　辞書
	// @ String key キー
	// @ float no　デフォルト値
	public static Float getFloat(Map plist, String key, float no) {

		String p_str = (String) plist.get(key);
		Float ret = (p_str == null ? no : Float.parseFloat(p_str));

		return ret;
	}

	// ＊getNumber
	// @ Map plist　辞書
	// @ String key キー
	public static Number getNumber(Map plist, String key) {

		return (Number) plist.get(key);
	}
}

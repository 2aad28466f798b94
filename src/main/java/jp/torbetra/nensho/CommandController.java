/*
 * Turns a script stored in the app's assets into an ordered list of command maps. make_data reads
 * the text through clearn_command, which loads it with command_search and rewrites it with literal
 * and regex replacements (change_string) until each line is a command name followed by
 * tab-separated arguments. make_data then splits the lines and turns each known command into a
 * HashMap whose "command" key names the action. Everything is static and keeps no state, and lines
 * with unlisted commands add nothing to the list.
 */
package jp.torbetra.nensho;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommandController
{
	/**
	 * アセットに保存されたテキストデータを文字列として返す
	 * @param _act コンテキスト
	 * @param _sFileName アセット内のファイル名
	 * @return ファイル内の文字列（失敗時はnull）
	 */
	private static String command_search(Context _act,String _sFileName){
		String sTmpWord = "";
		BufferedReader reader = null;
		InputStream is = null;
		
        try{
        	is = _act.getAssets().open(_sFileName);
            // InputStreamReader without a charset decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(is));
            String sWd;
            while ((sWd = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a non-empty result always ends in "\n" and
                // the later patterns that need "\n" after a command also match the last line; an
                // empty file gives an empty string.
                sTmpWord += (sWd + "\n");
            }
        } 
        catch (Exception e) {
        	e.printStackTrace();
        	// Any failure to open or read the asset yields null instead of an exception.
        	return null;
        }
        finally {
        	try {
        		if(is != null) is.close();
                if(reader != null) reader.close();
            }catch ( Exception e) {
            	e.printStackTrace();
                return null;
            }        	
            
        }
        return sTmpWord;
	}
	
	/**
	 * 条件文の整理のアクション
	 * @param _act コンテキスト
	 * @param _sFileName アセット内のファイル名
	 * @return 整理後の文字列
	 */
	private static String clearn_command(Context _act,String _sFileName){
		String sWords = "";
		sWords = command_search(_act,_sFileName);
		
		//tab抜き
		sWords = sWords.replace("\t", "");
		//コメントアウトのコマンドをみようとして、とばす
		sWords = change_string(sWords,"//.+\n", "\n");
		
		// Carriage returns become newlines, so "\r\n" turns into "\n\n"; each double-newline
		// replace then roughly halves every run of newlines, so the eight passes fold runs of up
		// to 256 into one. Spaces just inside or outside parentheses are dropped so the patterns
		// below match.
		sWords = sWords.replace("\r", "\n").replace("\n\n", "\n").replace("\n\n", "\n").replace("\n\n", "\n").replace("\n\n", "\n").replace("\n\n", "\n").replace("\n\n", "\n").replace("\n\n", "\n").replace("\n\n", "\n").replace("( ", "(").replace(" (", "(").replace(") ", ")").replace(" )", ")");
		sWords = change_string(sWords,"str1\\((.+?)\\),", "$1\t");
		sWords = change_string(sWords,"val1\\((.+?)\\),", "$1\t");
		sWords = change_string(sWords,"val2\\((.+?)\\),", "$1\t");
		
		
		sWords = change_string(sWords,"str1\\((.+?)\\)", "$1");
		sWords = change_string(sWords,"val1\\((.+?)\\)", "$1");
		sWords = change_string(sWords,"val2\\((.+?)\\)", "$1");
		
		// The greedy .+ runs to the last "/" on the same line, since . never matches a newline, so
		// everything up to the file name is removed.
		sWords = change_string(sWords,"#localPath,soundRes.+/", "");
		sWords = change_string(sWords,"#localPath,soundRes.+/", "");
		// Folder prefixes and media extensions are stripped, leaving bare names for the path and
		// sound arguments.
		sWords = sWords.replace("pictures/event/", "");
		sWords = sWords.replace("pictures/BG/", "");
		sWords = sWords.replace(".m4a", "");
		sWords = sWords.replace(".mp3", "");
		sWords = sWords.replace(".jpg", "");
		sWords = sWords.replace(".png", "");
		// These lines are deleted along with their newline, so those commands never reach
		// make_data.
		sWords = change_string(sWords,"iStopSound.+\n", "");
		sWords = change_string(sWords,"iMultiFunc.+\n", "");
		
		// Trace: "$abc: @<x" becomes "$abc\tx"; the single character before the whitespace is
		// dropped together with "@<". In the replacement "\\$" is a literal dollar sign and $1 is
		// the captured group.
		sWords = change_string(sWords,"\\$(.+?).\\s@<", "\\$$1\t");
		// Empty argument lists vanish, so "iHideImg()" becomes "iHideImg" and later splits into a
		// single field.
		sWords = sWords.replace("()", "");
		sWords = sWords.replace("\t ", "\t").replace(" \t", "\t");
		// The remaining argument list at line end becomes tab-separated fields; e.g.
		// "eSay(str1(hi))" arrives here as "eSay(hi)" and leaves as "eSay\thi".
		sWords = change_string(sWords,"\\((.+?)\\)\n", "\t$1\n");
		return sWords;
	}


	/**
	 * 正規表現の処理
	 * @param _sWords
	 * @param _sPattern
	 * @param _sReplaceText
	 * @return
	 */
	private static String change_string(String _sWords,String _sPattern,String _sReplaceText){
		// Uses String.replaceAll, so the pattern is a regex and "$n" and backslashes in the
		// replacement are special; without a DOTALL flag, . never crosses a newline.
		return _sWords.replaceAll(_sPattern, _sReplaceText);
	}
	
	/**
	 * ファイル内の命令を解析してコマンドの一覧を返す。
	 * 
	 * @param _act コンテキスト
	 * @param _sFileName アセット内のファイル名
	 * @return コマンドの一覧
	 */
	public static ArrayList<Map<String, ?>> make_data(Context _act,String _sFileName){
		
		String sWD = clearn_command(_act,_sFileName);
		String []sWd;
		String[] sWcc;
		ArrayList<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		sWd = sWD.split("\n");
		for(String sWIuterator:sWd){
			// An empty line splits into one empty field and falls through to default.
			sWcc = sWIuterator.split("\t");
			// Apart from eMsg, the cases that read sWcc[1] or sWcc[2] do not check the length, so
			// such a line missing those fields throws ArrayIndexOutOfBoundsException.
			switch(sWcc[0]){
			case "eSay":
				data.add(eSay(sWcc[1]));
				break;
			case "eSMe":
				data.add(eMe(sWcc[1]));
				break;
			case "eMsg":
				// eMsg with no argument, written "eMsg()" in the script, yields a dialog_remove
				// entry instead of a dialog.
				if(sWcc.length>1){
					data.add(eMsg(sWcc[1]));
				}else{
					data.add(dialog_remove());
				}
				break;
			case "eSHer":
				data.add(eSHer(sWcc[1]));
				break;
			case "eReadyMsgLie":
				// Two entries are added in this order: the dialog_remove first, then the
				// title_call.
				data.add(dialog_remove());
				data.add(eReadyMsgLie(sWcc[1]));
				break;
			case "iChangeImg":
				data.add(iChangeImg(sWcc[1]));
				break;
			case "iImg":
				data.add(iImg(sWcc[1]));
				break;
			case "iHideImg":
				data.add(iHideImg());
				break;
			case "eFeedInW":
				data.add(eFeedInW(sWcc[1]));
				break;
			case "eFeedMaskWOut":
				data.add(eFeedMaskWOut(sWcc[1]));
				break;
			case "iChangeCharaInfo":
				data.add(iChangeCharaInfo(sWcc[1]));
				break;
			case "iLoadSound":
				data.add(iLoadSound(sWcc[1]));
				break;
			case "iLoadBgm":
				data.add(iLoadBgm(sWcc[1]));
				break;
			case "iVibrationFrame":
				data.add(iVibrationFrame(sWcc[1],sWcc[2]));
				break;
			case "iExpEyeNormal":
			case "iExpEyeSmile":
			case "iExpEyeCharm":
			case "iExpEyeFuel":
			case "iExpEyeSurprise":
			case "iExpEyeSleep":
			case "iExpEyeFear":
			case "iExpEyeFFear":
			case "iExpEyeCry":
			case "iExpMouthNormal":
			case "iExpMouthShy":
			case "iExpMouthAnger":
			case "iExpMouthCry":
			case "iExpCheekNormal":
			case "iExpCheekShy":
			case "iExpCheekCharm":
			case "iExpEyebrowNormal":
			case "iExpEyebrowShy":
			case "iExpEyebrowAnger":
			case "iExpEyebrowCharm":
			case "iExpEyebrowSurprise":
			case "iExpEyebrowCry":
				// Expression commands carry no arguments; the command name itself is stored as the
				// command.
				data.add(set_parts(sWcc[0]));
				break;
			// These listed commands are ignored exactly like unknown ones and add nothing.
			case "dScriptName":
			case "iChangeCharaView":
			case "iPlaySound":
			case "iSetBgmLoop":
			case "iPlayBgm":
			case "iChangeMessageBoxView":
			case "eIsEnd":
			case "iChangeCharaPower":
			case "iChangeCharaNo":
			case "iChangeCharaPostion":
			default:
				break;
			}
		}
		return data;
	}

	/**
	 * Dialog entry with speaktype "1" and the words unchanged; eSHer differs only by its "####"
	 * prefix and 「」 brackets.
	 */
	private static Map<String, ?> eSay(String _sWords){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "dialog");
		item.put("words", _sWords);
		item.put("speaktype", "1");
		return item;
	}

	/**
	 * Handles eSMe: wraps the words in 「」 after a "$$$$" prefix, with speaktype "0".
	 */
	private static Map<String, ?> eMe(String _sWords){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "dialog");
		item.put("words", "$$$$「"+_sWords+"」");
		item.put("speaktype", "0");
		return item;
	}

	private static Map<String, ?> eSHer(String _sWords){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "dialog");
		item.put("words", "####「"+_sWords+"」");
		item.put("speaktype", "1");
		return item;
	}

	private static Map<String, ?> eMsg(String _sWords){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "dialog");
		item.put("words", _sWords);
		item.put("speaktype", "0");
		return item;
	}

	private static Map<String, ?> eReadyMsgLie(String _sTitle){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "title_call");
		item.put("words", _sTitle);
		return item;
	}

	/**
	 * Entry carrying only the command key, with no arguments.
	 */
	private static Map<String, ?> dialog_remove(){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "dialog_remove");
		return item;
	}



	/**
	 * Maps iChangeImg to the "background" command, using the file name already stripped of folder
	 * and extension as the path.
	 */
	private static Map<String, ?> iChangeImg(String _sFilePath){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "background");
		item.put("path", _sFilePath);
		return item;
	}

	private static Map<String, ?> iImg(String _sFilePath){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "iImg");
		item.put("path", _sFilePath);
		return item;
	}

	private static Map<String, ?> iHideImg(){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "iHideImg");
		return item;
	}

	private static Map<String, ?> eFeedInW(String _sTime){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "eFeedInW");
		item.put("time", _sTime);
		return item;
	}

	private static Map<String, ?> eFeedMaskWOut(String _sTime){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "eFeedMaskWOut");
		item.put("time", _sTime);
		return item;
	}

	private static Map<String, ?> iChangeCharaInfo(String _sPlist){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "character");
		item.put("plist", _sPlist);
		return item;
	}

	private static Map<String, ?> iLoadSound(String _sVoiceName){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "iLoadSound");
		item.put("voicename", _sVoiceName);
		return item;
	}

	/**
	 * The clean step has already removed ".m4a", so this replace only changes names that still
	 * carry it; the "repeart" value is fixed at "1".
	 */
	private static Map<String, ?> iLoadBgm(String _sBgmName){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "bgm_start");
		item.put("bgmname", _sBgmName.replace(".m4a", ""));
		item.put("repeart", "1");
		return item;
	}

	/**
	 * Takes the second and third tab fields; vibrate_time is fixed at "200" and all values stay
	 * strings.
	 */
	private static Map<String, ?> iVibrationFrame(String _sPower,String _sRepeat){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", "start_vibration");
		item.put("power", _sPower);
		item.put("repeart", _sRepeat);
		item.put("vibrate_time", "200");
		return item;
	}

	private static Map<String, ?> set_parts(String _sCmd){
		Map<String,String> item = new HashMap<String,String>();
		item.put("command", _sCmd);
		return item;
	}
	
}

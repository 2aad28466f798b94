/*
 * Records a crash report to a private file, then passes the exception on to the handler that was
 * the default when this one was built, so the usual crash handling still happens. On a later
 * start, showBugReportDialogIfExist reads and deletes that file and offers to share its text
 * through any app that accepts plain text.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

//*************************************
//　落ちたときのエラー内容をファイルに残し（MainActivity が設定）
//　次の起動時にタイトルの起動シーケンスから報告ダイアログを出す
//*************************************
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	static final String BUG_REPORT_FILE = "bug_report.txt";

	private Context g_context;
	private Thread.UncaughtExceptionHandler g_default_handler;

	public MyUncaughtExceptionHandler(Context context) {
		// The application context outlives any activity, so the handler does not keep a finished
		// screen alive.
		g_context = context.getApplicationContext();
		// The previous default is captured at construction, so this object must be built before it
		// is installed as the default handler; built afterwards, it would hand exceptions to
		// itself.
		g_default_handler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// MODE_PRIVATE overwrites the file, so only the latest crash is kept. The first line
			// is the device model and Android release, followed by the stack trace.
			PrintWriter writer = new PrintWriter(g_context.openFileOutput(BUG_REPORT_FILE, Context.MODE_PRIVATE));
			writer.println(Build.MODEL + " Android " + Build.VERSION.RELEASE);
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (g_default_handler != null) {
			g_default_handler.uncaughtException(thread, ex);
		}
	}

	//------------------------------------------------
	//　前回のエラー内容があれば報告ダイアログ（送信はメール等のアプリを選ぶ）
	//------------------------------------------------
	public static void showBugReportDialogIfExist(final Activity activity) {
		File file = activity.getFileStreamPath(BUG_REPORT_FILE);
		if (!file.exists()) {
			return;
		}
		final StringBuilder report = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				report.append(line).append("\n");
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The file is deleted even when reading failed, so the dialog is offered once per crash.
		file.delete();

		Map<String,String> option = new HashMap<String,String>();
		option.put("type", "0.5");
		option.put("message_text_align", "center");
		final A_DialogAlert dialog = new A_DialogAlert(activity);
		dialog.dialog_message(activity,
				activity.getString(R.string.bug_report_title),
				activity.getString(R.string.bug_report_message),
				activity.getString(R.string.bug_report_send),
				activity.getString(R.string.bug_report_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + activity.getString(R.string.bug_report_title));
						intent.putExtra(Intent.EXTRA_TEXT, report.toString());
						activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.bug_report_title)));
					}
				},
				null,
				option
		);
	}
}

/*
 * Download progress screen that listens for the local broadcasts a DownloadDropBox task sends. A
 * receiver registered in onResume and removed in onPause turns "progress" messages into the
 * progress bar value. It turns "finish" messages into an end state: 100 shows an extracting text,
 * -100 pops this fragment, and -200 also restarts at LogoActivity.
 */
package jp.torbetra.nensho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ドロップボックス処理
 * 
 */
public class DropBoxFragment extends Fragment {

	public String dl_file;

	private View my_view;
	private ProgressBar progress_bar;
	private TextView progress_text;
	private View progress_dialog;

	// ダウンロードタスクからの通知を受け取る
	private BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra("command");

			// Both command checks run in turn. A broadcast with no command extra throws on equals,
			// and a finish message that is not an int throws in parseInt.
			if (command.equals("finish")) {
				// Intentに含まれるデータを取り出す
				String message = intent.getStringExtra("message");

				download_finish(Integer.parseInt(message));
			}
			if (command.equals("progress")) {
				// Intentに含まれるデータを取り出す
				String message = intent.getStringExtra("message");

				set_progress(message);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		my_view = inflater.inflate(R.layout.dropbox_fragment_layout, container, false);

		return my_view;
	}

	// ---------------------------------------------------------------------------------------
	private void viewDidLoad() {
		progress_bar = (ProgressBar) my_view.findViewById(R.id.graph);
		progress_text = (TextView) my_view.findViewById(R.id.download_now);
		// progress_text and progress_dialog are the same view, both looked up by the id
		// download_now.
		progress_dialog = my_view.findViewById(R.id.download_now);

		progress_bar.setProgress(0);
		// The maximum is 100, while DownloadDropBox scales download progress to 0..50, so a
		// completed download fills half of the bar.
		progress_bar.setMax(100);

		ImageView img = (ImageView) my_view.findViewById(R.id.image);
		AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
		frameAnimation.start();
	}

	// ---------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		
		// 送り相手がLocalの場合は、この書き方になる
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mCommandReceiver, new IntentFilter("DropBoxFragment"));
		// The receiver registered just above is removed again in onPause, so broadcasts sent while
		// the screen is paused are not delivered and are lost.
		viewDidLoad();

	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mCommandReceiver);
	}

	// ---------------------------------------------------------------------------------------
	// プログレスに表示させる
	private void set_progress(final String progress) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// progress arrives as text from the broadcast and is parsed here; ProgressBar
				// keeps any value above its maximum at the maximum.
				progress_bar.setProgress(Integer.parseInt(progress));
			}
		});
	}

	// ---------------------------------------------------------------------------------------
	// ターゲットから通知
	private void download_finish(int tag) {

		if (tag == 100) {
			// 成功
			progress_text.setText(R.string.dl_extracting);


		} else if (tag == -100) {
			// 途中で止まった
			this.getFragmentManager().popBackStack();

		} else if (tag == -200) {
			// 途中で止まった
			this.getFragmentManager().popBackStack();
			// The logo activity is started and this activity is finished, so the app flow starts
			// over from LogoActivity.
			goto_logo();
		}
	}
	// ---------------------------------------------------------------------------------------
	// 最初に戻す
	private void goto_logo() {
		Intent intent = new Intent(getActivity(), LogoActivity.class);
		startActivity(intent);
		getActivity().finish();
	}
}

/*
 * Shows the result of one workout session, then a panel that offers a rewarded video. On the first
 * resume it records progress and computes calories from the session length and the stored profile.
 * It then draws the count and the calories as digit images and writes a row to traning_timestamp.
 * Tapping the front view opens the panel, in some scenes after a one-time review prompt, and the
 * panel allows one video per 15 minutes with a countdown that updates every second. Closing the
 * video adds medals and returns to the title screen, and the lifecycle methods pause and tear down
 * the shared reward object and countdown Handler.
 */
package jp.torbetra.nensho;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.immersion.content.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class ResultFragment extends Fragment {
	
	private static final String ADFURIKUN_APPID = "YOUR_ADFURIKUN_APP_ID";
	/**
	 * Created in view_did_load on the first resume, so onStart, onResume or other lifecycle calls
	 * made before that find it null and skip it.
	 */
	private AdfurikunMovieReward mReward;	// 動画リワード広告
	
	/**
	 * Overwritten from the stored profile by load_user_profile just before calc reads them.
	 */
	public int g_user_age = 0;
	public float g_user_weight = 0;
	/**
	 * g_scene, g_time (seconds, since calc divides it by 60), g_count and g_type are read on first
	 * resume; the prefix of g_type selects scenario handling and whether the review prompt can
	 * appear.
	 */
	public int g_scene = 0;
	public int g_time = 0;
	public int g_count;
	public String g_type = "";
	public int g_point = 0;
	public int g_traning_type = 0;
	/**
	 * Written to the database before the clamp to 999 further down, so the stored value can exceed
	 * the displayed one.
	 */
	public float g_cal;
	
	List<EpisodeItem> list = new ArrayList<EpisodeItem>();
	private View my_view;
	private A_DialogAlert g_dialog;
	/**
	 * Instance field, so the review prompt appears at most once while this fragment instance
	 * lives.
	 */
	private boolean review_flg = true;
	private boolean g_loaded = false;

	/**
	 * Countdown loop state for the panel; both are nulled together when the loop stops, and the
	 * runnable reposts itself only while handler is non-null.
	 */
	Handler handler = null;
	Runnable runnable = null;

	// 動画リワード広告のリスナーの作成
	private AdfurikunMovieRewardListener mListener = new AdfurikunMovieRewardListener() {
		// 動画リワード広告の準備が完了した時にコールされます。
		public void onPrepareSuccess() {
			addLog("動画リワード広告の準備が完了しました。");
			// Readiness can change after the panel first opened, so an open panel is rebuilt here
			// to show the watch button once an ad is loaded.
			if (my_view.findViewById(R.id.video_view).getVisibility() == View.VISIBLE) {
				show_dialog();
			}
		}
		
		// 動画リワード広告の再生を開始した時にコールされます。
		public void onStartPlaying(MovieRewardData movieRewardData) {
			addLog("動画リワード広告の再生を開始しました。(" + movieRewardData.adnetworkKey + ":" + movieRewardData.adnetworkName + ")");
		}

		// 動画リワード広告の再生が完了した時にコールされます。
		public void onFinishedPlaying(MovieRewardData movieRewardData) {
			addLog("動画リワード広告の再生が完了しました。(" + movieRewardData.adnetworkKey + ":" + movieRewardData.adnetworkName + ")");
		}

		// 動画リワード広告の再生が中断した時にコールされます。
		public void onFailedPlaying(MovieRewardData movieRewardData) {
			addLog("動画リワード広告の再生が中断しました。(" + movieRewardData.adnetworkKey + ":" + movieRewardData.adnetworkName + ")");
		}

		// 動画リワード広告を閉じた時にコールされます。
		public void onAdClose(MovieRewardData movieRewardData) {
			// The medal grant runs on close, whether or not onFinishedPlaying came first.
			addLog("動画リワード広告を閉じました。(" + movieRewardData.adnetworkKey + ":" + movieRewardData.adnetworkName + ")");
			//メダル付与
			get_medal();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		my_view = inflater.inflate(R.layout.result_small, container, false);
		return my_view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on the first resume only, so the session row is written and the reward ad object
		// built once; a later resume (back from the review page) only resumes the ad.
		if (!g_loaded) {
			g_loaded = true;
			view_did_load();
		}
		
		// 広告リワードの再開処理
		if(mReward != null) {
			mReward.onResume();
		}
	}
	
	private void view_did_load() {
		// Scenario runs mark their scene cleared; every other type goes to serialDatecheck with
		// the argument 5 instead.
		if (g_type.startsWith("scenario")) {
			scenario_clear_set();
		}else{
			A_Util.serialDatecheck(getActivity(), 5);
		}
		
		//タイプ別の運動カウントをセット
		switch(g_traning_type){
		// Only training types 0 to 3 record a count; any other value records nothing.
		case 0:
			A_Util.traningCountSet(getActivity(), 0, g_count);
			break;
		case 1:
			A_Util.traningCountSet(getActivity(), 1, g_count);
			break;
		case 2:
			A_Util.traningCountSet(getActivity(), 2, g_count);
			break;
		case 3:
			A_Util.traningCountSet(getActivity(), 3, g_count);
			break;
		}
		
		//消費カロリーの計算
		load_user_profile();
		
		// Example: 600 seconds, age 35 and 60 kg give 60 × 0.96 × 0.1485 × 10 = 85.536.
		g_cal = calc(g_time, g_user_age, g_user_weight);
		
		
		//回数の表示
		ImageView[] kaisu = { (ImageView) my_view.findViewById(R.id.kaisu_0), (ImageView) my_view.findViewById(R.id.kaisu_1), (ImageView) my_view.findViewById(R.id.kaisu_2) };
		// Right-aligned to three characters: a count of 7 becomes "  7", so the two spaces get the
		// blank image t_009_011 and the last slot gets t_009_007.
		String kaisu_str = String.format("%3d", g_count);
		String digit;
		for (int i = 0 ; i < 3 ; i++) {
			digit = kaisu_str.substring(i,i + 1); 
			if (digit.equals(" ")) {
				kaisu[i].setImageResource(R.drawable.t_009_011);
			}else{
				MyLog.show(this, "t_009_00" + digit);
				kaisu[i].setImageResource( getResources().getIdentifier("t_009_00" + digit, "drawable", getActivity().getPackageName()));
			}
		}
		
		//タイムスタンプを追加
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf_short = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		// Both stamps are formatted from one Calendar read, so the day group always matches the
		// full timestamp.
		String timestamp = sdf.format(calendar.getTime());
		String timegroup = sdf_short.format(calendar.getTime());

		// The same comma-joined values form the VALUES list of the insert and the record given to
		// save_traning_timestamp, so their order must match the column list of the insert.
		String command_data = timegroup + "," + timestamp + "," + g_traning_type + "," + g_time + "," + g_count + "," + g_cal;
		String command = "insert or replace into traning_timestamp(time_group,timestamp,traning_mode,traning_time,traning_count,traning_cal) values(" + command_data + ");";
		MyLog.show(this, command);
		
		A_NenshoUtil.save_traning_timestamp(getActivity(), timestamp, command_data);
		A_DB.execute_sql(getActivity(), command);
		
		//cal_0,1,2,3
		ImageView[] cal = { (ImageView) my_view.findViewById(R.id.cal_0), (ImageView) my_view.findViewById(R.id.cal_1)
								, (ImageView) my_view.findViewById(R.id.cal_2), (ImageView) my_view.findViewById(R.id.cal_3) };
		// Caps the value so the formatted text is at most five characters, "999.0".
		if (g_cal > 999) {
			g_cal = 999;
		}
		// Example: 85.536 formats as "85.5", padding gives "  85.5", the last five characters are
		// " 85.5", and removing the point leaves " 855": blank, 8, 5, 5, with the last image
		// showing tenths.
		String cal_str = "  " + String.format("%3.1f", g_cal);
		cal_str = cal_str.substring( cal_str.length() - 5 );
		cal_str = cal_str.replace(".", "");
		for (int i = 0 ; i < 4 ; i++) {
			digit = cal_str.substring(i,i + 1); 
			if (digit.equals(" ")) {
				cal[i].setImageResource(R.drawable.t_009_011);
			}else{
				cal[i].setImageResource( getResources().getIdentifier("t_009_00" + digit, "drawable", getActivity().getPackageName()));
			}
		}
		
		
		
		TextView front = (TextView)my_view.findViewById(R.id.front);
		front.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Training and free sessions go straight to the panel; other types skip the review
				// prompt when either passport flag is set.
				if (g_type.startsWith("traning") || g_type.startsWith("free")) {
					show_dialog();
				}else{
					if (A_Data.loadBooleanData(getActivity(), "passport", false) || A_Data.loadBooleanData(getActivity(), "AU_PASSPORT", false)) {
						show_dialog();
					}else{
						select_review_dialog();
					}
				}
			}
		});
		
		// 広告リワードの作成
		mReward = new AdfurikunMovieReward(ADFURIKUN_APPID, getActivity());
		mReward.setAdfurikunMovieRewardListener(mListener);
	}
	
	private void load_user_profile() {
		// Missing profile values default to "0", which gives age factor 1.0 and weight 0, hence 0
		// calories.
		g_user_age = Integer.parseInt( A_NenshoUtil.load_profile(getActivity(), "user_age","0"));
		g_user_weight = Float.parseFloat( A_NenshoUtil.load_profile(getActivity(), "user_weight","0"));

		//海外対策
		Locale locale = Locale.getDefault();
		// With English as the language the stored weight is taken as pounds and converted to
		// kilograms: 150 becomes about 68.04.
		if(locale.getLanguage().equals("en")) {	//言語が英語なら
			g_user_weight = g_user_weight * 0.4536f;
		}

	}	
	
	/**
	 * Age bands: up to 29 gives 1.0, 30 to 39 gives 0.96, 40 to 49 gives 0.94, and 50 or more
	 * gives 0.92.
	 */
	private float getTrainingParam(int age){
		if(age <= 29) {
			return 1.0f;
		}else if(age <= 39) {
			return 0.96f;
		}else if(age <= 49) {
			return 0.94f;
		}
		//年齢が50代以上
		return 0.92f;
	}
	
	//消費カロリーの計算
	private float calc(int time, int age, float weight){
		// Converts seconds to minutes so that the result is weight × age factor × 0.1485 per
		// minute.
		float min = (time / 60.0f);
		float p = getTrainingParam(age);
		return weight * p * 0.1485f * min;
	}	
	
	private void scenario_clear_set() {
		A_NenshoUtil.save_episode(getActivity(), "clear", g_scene + "", "0");
		A_NenshoUtil.update_episode(getActivity(), g_scene + "");
	}
	
	private void return_title() {
		// Stops the countdown first so that the runnable does not keep updating this fragment's
		// views after the activity finishes.
		if (handler != null) {
			handler.removeCallbacks(runnable);
			runnable = null;
			handler = null;
		}
		
		System.gc();
		
		Intent intent = new Intent(getActivity(),TitleActivity.class);
		startActivity(intent);
		
		// Finishing the host makes the title screen replace this activity instead of stacking
		// above it.
		getActivity().finish();
	}

	private void select_review_dialog() {
		// 特定のシーンでは一度だけレビューへ誘導し、それ以外は動画ダイアログを表示する
		if (review_flg && (g_scene == 8 || g_scene == 11 || g_scene == 15 || g_scene == 19)) {
			review_flg = false;
			show_review_dialog();
		}else{
			show_dialog();
		}
	}
	
	private void show_review_dialog() {
		A_VoiceController.init_voice(getActivity(), "cv_m_review", null);

		String store_name = getString(R.string.google_review);
		// The button label, and the store name inserted into the message, switch to the Amazon
		// text when that flag is set.
		if (A_Data.loadBooleanData(getActivity(), "amazon")) {
			store_name = getString(R.string.amazon_review);
		}

		Map<String, String> option = new HashMap<String, String>();
		option.put("type", "1.0");
		option.put("message_text_align", "center");

		g_dialog = new A_DialogAlert(getActivity());
		// Replaces "####" in the message with the store name and "#n" with a line break; the
		// positive button opens the store page, and the negative one goes on to the video panel.
		g_dialog.dialog_message(getActivity(), getString(R.string.review_title), getString(R.string.review_message).replace("####", store_name).replace("#n", "\n"), store_name, getString(R.string.dialog_no), new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (g_dialog != null) {
					g_dialog.dismiss();
				}
				push_google();
			}
		}, new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (g_dialog != null) {
					g_dialog.dismiss();
				}
				show_dialog();
			}
		}, option);
	}

	public void push_google()
	{
		// URL priority: AU_PASSPORT first, then passport, then amazon, otherwise the Google
		// default.
		String url = getString(R.string.google_url);
		if (A_Data.loadBooleanData(getActivity(), "AU_PASSPORT", false)) {
			url = getString(R.string.au_pass_url);
		}else if(A_Data.loadBooleanData(getActivity(), "passport", false)) {
			url = getString(R.string.pass_url);
		}else if (A_Data.loadBooleanData(getActivity(), "amazon")) {
			url = getString(R.string.amazon_url);
		}

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivityForResult(intent, 0);
	}

	private void show_dialog() {
		
		final View video_view = my_view.findViewById(R.id.video_view);
		final TextView baloon_message = (TextView)video_view.findViewById(R.id.baloon_message);
		Button goto_top_button = (Button)video_view.findViewById(R.id.goto_top_button);
		final Button view_video_button = (Button)video_view.findViewById(R.id.view_video_button);
		
		// Listeners are reassigned on each call, so opening the panel again does not stack
		// handlers.
		view_video_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The tap time, saved as millisecond text, starts the next 15-minute wait.
				A_Data.saveStringData(getActivity(), "video_time", System.currentTimeMillis() + "");
				mReward.play();
			}
		});
		
		goto_top_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				return_title();
			}
		});

		//15分に1回の動画
		final long movie_time = Long.parseLong( A_Data.loadStringData(getActivity(), "video_time","0"));
		long now_time = System.currentTimeMillis();
		
		// The wait is 900000 ms, which is 15 minutes.
		if (now_time - movie_time > 60 * 15 * 1000) {
			// 15分以上時間が経っていたら読み込み完了してるかチェック
			if (mReward.isPrepared()) {
				String message = getString(R.string.result_watch_message);
				baloon_message.setText(message);
				view_video_button.setVisibility(View.VISIBLE);
			}else{
				String message = getString(R.string.result_movie_loss);
				baloon_message.setText(message);
				view_video_button.setVisibility(View.GONE);
			}
		}else{
			view_video_button.setVisibility(View.GONE);
			set_video_time(view_video_button, baloon_message, movie_time);
			
			// A panel opened again replaces the countdown instead of running a second one.
			if (handler != null) {
				handler.removeCallbacks(runnable);
			}
			handler =new Handler();
			// 残り時間を1秒ごとに更新するrunnableを生成する
			runnable = new Runnable() {
				@Override
				public void run() {
					set_video_time(view_video_button, baloon_message, movie_time);
					if(handler != null){
						handler.postDelayed(this, 1000);
					}
				}
			};
	        // The first tick comes one second later, because the direct set_video_time call above
	        // already filled the text.
	        handler.postDelayed(runnable, 1000);
		}
		video_view.setVisibility(View.VISIBLE);
		// Runs a 500 ms animator on the panel from the display height down to 0.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(video_view, "setY", A_Util.getDisplaySize(getActivity()).y, 0);
		objectAnimator.setDuration(500);
		objectAnimator.start();
	}
	
	private void set_video_time(Button view_video_button, TextView baloon_message, long movie_time) {
		//15分以内
		
		long diff_time = (60 * 15 * 1000) - (System.currentTimeMillis() - movie_time);
		
		long byou = diff_time / 1000;
		long fun = (byou / 60);
		if (diff_time < 0) {	//待ち時間が終わったらループを止める
			// Shows the same ready or unavailable state as show_dialog; nulling handler also stops
			// the runnable from reposting.
			if (mReward.isPrepared()) {
				String message = getString(R.string.result_watch_message);
				baloon_message.setText(message);
				view_video_button.setVisibility(View.VISIBLE);
			}else{
				String message = getString(R.string.result_movie_loss);
				baloon_message.setText(message);
				view_video_button.setVisibility(View.GONE);
			}
			handler.removeCallbacks(runnable);
			runnable = null;
			handler = null;
		} else {
			// Locale.US keeps the digits ASCII whatever the device language.
			String time = String.format(Locale.US, "Next Time ' %02d:%02d '", (int)fun, (int)(byou - 60 * fun) );
			String message = getString(R.string.result_next_time) + time + "\n\n" + "\n" + getString(R.string.result_movie_loss);
			baloon_message.setText(message);
		}
	}
	
	private void addLog(String log) {
		Log.v("Comment", log);
	}
	
	private void get_medal() {
		Random rand = new Random();
		// nextInt(5) gives 0 to 4, so each grant adds 5 to 9 medals to the stored total.
		int pt = rand.nextInt(5) + 5;
		int all_pt = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "medal", "0"));
		all_pt += pt;
		
		A_NenshoUtil.save_profile(getActivity(), "medal", all_pt + "");
		
		Map<String, String> option = new HashMap<String, String>();
		option.put("type", "0.6");
		option.put("message_text_align", "center");
		
		g_dialog = new A_DialogAlert(getActivity());
		g_dialog.dialog_message(getActivity(), getString(R.string.attention), String.format(getString(R.string.medal_get_point), pt) + "\n\n" + getString(R.string.all_medal) + all_pt + getString(R.string.medal_count)
				, getString(R.string.ok), null, new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Dismissing the confirmation also leaves the result screen for the title.
				g_dialog.dismiss();

				return_title();
			}
		}, null, option);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// 広告リワードの開始処理
		if(mReward != null) {
			mReward.onStart();
		}
	}
	
	@Override
	public void onStop() {
		// 広告リワードの停止処理
		if (mReward != null) {
			mReward.onStop();
		}
		super.onStop();
	}
	
	@Override
	public void onPause() {
		if (mReward != null) {
			mReward.onPause();	// 広告リワードの一時停止処理
		}
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// 広告リワードの破棄処理
		if(mReward != null) {
			// Besides destroying the reward, this stops any running countdown so that no callback
			// reaches the destroyed views.
			mReward.onDestroy();
		}
		
	    if (handler != null) {
		    handler.removeCallbacks(runnable);
		    runnable = null;
		    handler = null;
	    }
	    
		super.onDestroyView();
	}
	
}

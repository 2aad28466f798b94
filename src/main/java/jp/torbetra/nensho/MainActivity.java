/*
 * Runs one story, training, free or alarm session: an AndEngine StoryScene is drawn under Android
 * views for dialog text, title overlays, menus and a mail list, and the whole session is steered
 * by a list of command maps read from a plist. read_scenario loads the list, scenario() dispatches
 * the entry at g_scenario_count, and each handler either calls next_scenario() at once or sets
 * g_wait_flg and leaves the advance to a later tap, a player completion tag, a dialog button or a
 * local broadcast. Training steps add a 100 ms clock loop, tap, proximity or accelerometer
 * counting, and point and medal totals saved through SQLite and profile helpers. Audio goes
 * through two BGM players, one voice player, one effect player and a SoundPool, and a Visualizer
 * on the voice session drives the mouth animation.
 */
package jp.torbetra.nensho;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;

/**
 * Implements the animation, custom-player completion and sensor callbacks itself, so one instance
 * receives front-view fade events, voice and BGM completion tags, and accelerometer or proximity
 * readings.
 */
public class MainActivity extends MultiSceneActivity implements
		Animation.AnimationListener, A_OnCompletionListener, SensorEventListener {

	/**
	 * Static so other classes can read them; onCreateEngineOptions overwrites both with the real
	 * display size before the camera is built, so the 640x1136 values only hold until then.
	 */
	static public int camera_width = 640;
	static public int camera_height = 1136;
	/**
	 * Built in onCreateEngineOptions and shared statically with the rest of the program.
	 */
	static public SmoothCamera mCamera = null;

	/**
	 * Cached listing of the gfx/chara asset folder, filled on the first checkIfInAssets call and
	 * reused after that.
	 */
	private List<String> mapList;
	private AssetManager am;
	/**
	 * While true, on_click_screen drops every tap and menu_click opens nothing unless alarm mode
	 * is on. It starts true and first turns false in ready_scene, after the first command has been
	 * dispatched.
	 */
	private boolean g_wait_flg = true;

	/**
	 * Maps each plist "command" string to a constant; toString returns that plist string, and
	 * NOT_COMMAND carries the empty string for anything unmatched.
	 */
	public enum Command {
		TITLE_CALL("title_call"), TITLE_REMOVE("title_remove"), DIALOG(
				"dialog"), BACKGROUND("background"), IIMG("iImg"), IHIDEIMG(
				"iHideImg"), BACKGROUND_SECOND("background_second"), DISABLE_BACKGROUND(
				"disable_background"), DISABLE_BACKGROUND_SECOND(
				"disable_background_second"), BGM_START("bgm_start"), BGM_STOP(
				"bgm_stop"), CHARACTER("character"), REMOVE_CHARA(
				"remove_chara"), WAIT("wait"), TRANING_INIT("traning_init"), TRANING_START(
				"traning_start"), TRANING_END("traning_end"), DIALOG_REMOVE(
				"dialog_remove"), TUTLIAL("tutlial"), VIBRATION(
				"start_vibration"), CHARA_VISIBLE("chara_visible_flg"), PAUSE(
				"pause"), TRANSPARENT_CHARACTER("transparent_character"), TRANSPARENT_OFF(
				"transparent_off"), RESULT("result"), FINISH("finish"), SAVED_TRANING_VAL_SET(
				"saved_traning_val_set"), TRANING_MESSAGE("traning_message"), SET_CHARACTER_NAME(
				"set_character_name"), SET_ATO_FLG("set_ato_flg"), STAFF_ROLL(
				"staffroll"), TRANING_CLICK_START("traning_click_start"), EMAIL_LAYOUT(
				"set_email_layout"), MAIN_LAYOUT("set_scenario_layout"), PUSH_EMAIL(
				"push_email"), EMAIL_SHOW("email_show"), SOUND("sound"), ZOOM_INIT(
				"zoom_init"), MOVE_CHARA("move_chara"), MOVE_MIDDLE(
				"move_middle"), INIT_MIDDLE("init_middle"), CHANGE_SEPIA(
				"change_sepia"), TRANING_DIALOG("traning_dialog"), TRANING_TWITTER(
				"traning_twitter"), TRANING_SELECT("traning_select"), NEXT_SCENARIO_TITLE(
				"next_scenario_title"), CLEAR_BONUS("clear_bonus"), CHECK_LOCK(
				"check_lock"), TRANING_POINT("traning_point"), DESTROY(
				"destroy"), TRANING_DEBUG_MESSAGE("traning_debug_message"), iExpEyeNormal(
				"iExpEyeNormal"), iExpEyeSmile("iExpEyeSmile"), iExpEyeCharm(
				"iExpEyeCharm"), iExpEyeFuel("iExpEyeFuel"), iExpEyeSurprise(
				"iExpEyeSurprise"), iExpEyeSleep("iExpEyeSleep"), iExpEyeFear(
				"iExpEyeFear"), iExpEyeFFear("iExpEyeFFear"), iExpEyeCry(
				"iExpEyeCry"), iExpMouthNormal("iExpMouthNormal"), iExpMouthShy(
				"iExpMouthShy"), iExpMouthAnger("iExpMouthAnger"), iExpMouthCry(
				"iExpMouthCry"), iExpCheekNormal("iExpCheekNormal"), iExpCheekShy(
				"iExpCheekShy"), iExpCheekCharm("iExpCheekCharm"), iExpEyebrowNormal(
				"iExpEyebrowNormal"), iExpEyebrowShy("iExpEyebrowShy"), iExpEyebrowAnger(
				"iExpEyebrowAnger"), iExpEyebrowCharm("iExpEyebrowCharm"), iExpEyebrowSurprise(
				"iExpEyebrowSurprise"), iExpEyebrowCry("iExpEyebrowCry"), INIT_MIDDLE_ANIME(
				"init_middle_anime"), START_MIDDLE_ANIME("start_middle_anime"), STOP_MIDDLE_ANIME(
				"stop_middle_anime"), INIT_BACKGROUND_SECOND_ANIME(
				"init_background_second_anime"), START_BACKGROUND_SECOND_ANIME(
				"start_background_second_anime"), STOP_BACKGROUND_SECOND_ANIME(
				"stop_background_second_anime"), INIT_BACKGROUND_ANIME(
				"init_background_anime"), START_BACKGROUND_ANIME(
				"start_background_anime"), STOP_BACKGROUND_ANIME(
				"stop_background_anime"), EFFECT_MODE("effect_mode"), HIDE_KAI(
				"hide_kai"), DISABLE_CLOCK_COUNT("disable_clock_count"), LOAD_VOICE(
				"iLoadSound"), EFEEDMASKWOUT("eFeedMaskWOut"), EFEEDINW(
				"eFeedInW"), EFEEDMASKOUT("eFeedMaskOut"), SHINE_START(
				"shine_start"), SHINE_FIN("shine_finish"), NERVOUS("nervous"), TRANING_VOICE_MODE(
				"traning_voice_mode"), STAFFROLLOFF("staff_roll_off"), NOWTRANING(
				"now_traning"), ALARMPlAY("alarm_play"), ALARMCLOSE(
				"alarm_close"),ALARMFINISH(
				"alarm_finish"), BUBBLEON("bubble_on"), BUBBLEOFF("bubble_off"), TRANING_ANGRY("traning_angry"), MOVE_IIMG(
				"move_iImg"), DOWN_CAMERA("down_camera"), UP_CAMERA(
				"up_camera"), SET_ITEM("set_item"), REMOVE_ITEM("remove_item"), ICUTIN(
				"iCutIn"), ICUTOUT("iCutOut"), IFEEDMASKON("iFeedMaskOn"), ICHANGECHARAVIEW(
				"iChangeCharaView"), SETCOSTUME("set_costume"), SETTRANINGYAMI(
				"set_traning_yami"), iChangeCharaPower("iChangeCharaPower"),FINISH_EX("finish_ex"),
				CHECK_VOICE_RELEASE("check_voice_release"),
				NOT_MULTI_LANGUAGE("not_multi_language"),FRONTEND("frontend"), NOT_COMMAND("");
		
		private final String name;

		private Command(String s) {
			name = s;
		}

		@Override
		public String toString() {
			return this.name;
		}

		/**
		 * Linear scan over all constants comparing the plist string exactly. A null or unknown
		 * string gives NOT_COMMAND, which scenario() treats as unsupported and does not advance
		 * past.
		 */
		public static Command toCommand(String s) {
			Command result = null;
			for (Command command : Command.values()) {
				if (command.toString().equals(s)) {
					result = command;
					break;
				}
			}
			if (result == null) {
				result = Command.NOT_COMMAND;
			}
			return result;
		}
	}

	@Override
	public EngineOptions onCreateEngineOptions() {

		// The camera takes the full display size, e.g. a 1080x1920 display gives a 1080x1920
		// camera.
		Point point = A_Util.getDisplaySize(this);
		camera_width = point.x;
		camera_height = point.y;

		// Maximum speeds passed are 0 horizontally and twice the height vertically (3840 for a
		// 1920-pixel display), with a zoom change factor of 2.
		mCamera = new SmoothCamera(0, 0, camera_width,
				camera_height, 0, camera_height * 2, 2);
		mCamera.setBoundsEnabled(true);
		// Bounds equal the visible area, so with bounds enabled the camera stays clamped to the
		// screen rectangle.
		mCamera.setBounds(0, 0, camera_width, camera_height);

		// Portrait is fixed and the resolution policy keeps the camera's aspect ratio; sound is
		// switched on for the engine.
		final EngineOptions eo = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(
						camera_width, camera_height), mCamera);
		eo.getAudioOptions().setNeedsSound(true);
		
		return eo;
	}

	@Override
	protected Scene onCreateScene() {

		// Textures are reset before the scene is built so nothing from an earlier scene stays
		// loaded.
		MyLog.show(this, "onCreateScene");
		final ResourceUtil resourceUtil = ResourceUtil.getInstance(this);
		// 一度リソースを破棄する
		resourceUtil.resetAllTexture();
		// ストーリーシーンを生成
		final StoryScene ts = new StoryScene(this);
		// 真っ白な背景に設定する
		final Background bg = new Background(1f, 1f, 1f, 1f);
		ts.setBackground(bg);
		ts.setBackgroundEnabled(true);
		// Stored here so ready_scene and every handler can reach the scene without asking the
		// engine.
		g_story_scene = ts;
		getSceneArray().add(ts);
		return ts;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.main_layout;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.renderview;
	}

	@Override
	public void appendScene(final KeyListenScene ks) {
		getSceneArray().add(ks);
	}

	@Override
	public void backToInitial() {
		// Clearing the list only drops the references held here; scenes already handed to the
		// engine are not touched.
		getSceneArray().clear();
	}

	@Override
	public void refreshRunningScene(final KeyListenScene ks) {
	}

	/**
	 * Back is swallowed by returning true; every other key returns false without going through
	 * super.dispatchKeyEvent.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

	/**
	 * Mode string from the launching intent, such as "scenario", "traning", "free" or an
	 * "alarm"-prefixed value; it chooses the plist, point rules and menu behaviour.
	 */
	private String g_scenario_mode = "";
	/**
	 * Scene number from the launching intent; it names the plist, the voice folder and the episode
	 * rows used by the database steps.
	 */
	private int g_scene = 0;
	/**
	 * Tag put on training voice lines that must advance the script when playback ends;
	 * onCustomCompletion checks it.
	 */
	private final int DF_TR_VOICE_END = 10000;
	/**
	 * Tag put on dialog voices of speaktype 3 or 6 so that the end of the voice advances the
	 * script.
	 */
	private final int DEF_DIALOG_NEXT = 11000;
	private StoryScene g_story_scene = null;
	/**
	 * Height of the dialog scroll view in pixels, set by scrollview_size.
	 */
	public float g_text_window_height = 0;

	/**
	 * Guards ready_scene so a repeated ready_scene broadcast cannot load the scenario a second
	 * time.
	 */
	private boolean ready_scene_ok = false;
	/**
	 * One-stream pool used only for the short chime that show_bonus and medal_count play.
	 */
	public SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MyLog.show(this, "onCreateStart");

		A_NenshoUtil.set_package_name(this);
		A_NenshoUtil2.set_package_name(this);

		final Bundle extras = getIntent().getExtras();

		// The intent must carry extras; both keys are read without a null check.
		g_scenario_mode = extras.getString("scenario_mode");
		g_scene = extras.getInt("scenario");

		A_DB.setDatabase(this);
		// Installs a process-wide handler for uncaught exceptions on every thread.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				this));

		final ScrollView scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		// Sizes the dialog box before anything is typed into it.
		scrollview_size(scroll_view);

		// Starts with the dialog hidden and the menu off; s_dialog shows it again.
		remove_dialog();

		// Two BGM channels, 0 and 1, addressed by the "channel" value of bgm commands.
		g_bgm_player[0] = new A_CustomPlayer();
		g_bgm_player[1] = new A_CustomPlayer();

		// Loads the count-voice filename prefix for mode 0; s_traning_voice reloads it when the
		// script picks another voice mode.
		s_count_voice(0);

		g_user_name = A_NenshoUtil.load_profile(this, "user_name", "");

		// The stored value "0", also the default, means sensors are used, so a fresh install has
		// g_sensor_flg true.
		g_sensor_flg = (A_NenshoUtil.load_profile(this, "sensor_flg", "0")
				.equals("0"));
		// Defaults to 1; onSensorChanged uses level + 1 as the proximity distance cut-off.
		g_sensor_level = Integer.parseInt(A_NenshoUtil.load_profile(this,
				"sensor_level", "1"));
		// Falls back to the mode reported by A_PointSystem when no language has been saved.
		g_language_no = Integer.parseInt(A_NenshoUtil.load_profile(this,
				"language_mode",
				String.valueOf(A_PointSystem.get_language_mode(this))));
		g_language_head = A_NenshoUtil.use_head(this);

		final TextView textview = (TextView) findViewById(R.id.textview);
		// Only language 0 gets the custom input filter on the dialog text view.
		if (g_language_no == 0) {
			textview.setFilters(new InputFilter[] { new TextFilter(textview) });
		}

		// scenes from 1000 on use Japanese voices only
		if (g_scene >= 1100) {
			// Scenes 1100 and up read voices from folder S02, scenes 1000 to 1099 from S01, both
			// forced to the ja head; e.g. scene 1050 gives "story/S01/ja_".
			g_language_head = "ja";
			g_voice_format = "story/" + "S02" + "/" + g_language_head + "_";
		}else if (g_scene >= 1000) {
			g_language_head = "ja";
			g_voice_format = "story/" + "S01" + "/" + g_language_head + "_";

		} else {
			// Other scenes use a two-digit folder and the current language head, e.g. scene 3 with
			// head ja gives "story/03/ja_".
			g_voice_format = "story/" + String.format("%02d", g_scene) + "/"
					+ g_language_head + "_";
		}
		
		// Menu starts hidden; commands such as DIALOG and NOWTRANING turn it on.
		s_menu_on_off(false);	
		// The chime is looked up by resource name at run time; its id is kept for soundPool.play
		// calls.
		soundId = soundPool.load(this, getResources().getIdentifier("se_maoudamashii_onepoint09", "raw", getPackageName()), 1);
		
		MyLog.show(this, "onCreateEnd");
	}

	/**
	 * Makes the dialog box screen-wide with a fixed height ratio, e.g. a width of 1080 gives a
	 * height of (int) 394.848 = 394.
	 */
	private void scrollview_size(ScrollView scroll_view) {

		final RelativeLayout.LayoutParams scroll_layout = (RelativeLayout.LayoutParams) scroll_view
				.getLayoutParams();
		scroll_layout.width = camera_width;
		scroll_layout.height = (int) (camera_width * 0.3656f);
		scroll_view.setLayoutParams(scroll_layout);
		// The same 0.3656 ratio is used as the mail list's bottom margin so the list ends above
		// the dialog box.
		g_text_window_height = scroll_layout.height;
	}

	/**
	 * Fades the full-screen "front" view from opaque to clear over one second; fill-after keeps it
	 * clear when the animation ends.
	 */
	private void disappear_frontend() {

		final TextView front = (TextView) findViewById(R.id.front);
		final AlphaAnimation animation_front = new AlphaAnimation(1, 0);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(null);
		front.startAnimation(animation_front);
	}

	/**
	 * Colours the "front" view then fades it in over one second; the listener set here is this
	 * activity, whose animation callbacks do nothing.
	 */
	private void appear_frontend(int color) {

		final TextView front = (TextView) findViewById(R.id.front);
		front.setBackgroundColor(color);
		final AlphaAnimation animation_front = new AlphaAnimation(0, 1);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(this);
		front.startAnimation(animation_front);
	}

	@Override
	public void onPause() {

		// The render surface is paused first, then the engine is stopped through onPauseGame
		// unless it is already paused.
		super.onPause();
		mRenderSurfaceView.onPause();

		if (!isGamePaused()) {
			onPauseGame();
		}
		try {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registered again in onResume, so broadcasts sent while paused are not delivered.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mCommandRecivier);

		// The Visualizer is recreated by initAudio on every resume, so it is released on every
		// pause.
		releaseVisualizer();
		release_alarm_mode();
		// In alarm mode leaving the screen ends the session: the repeat timer is removed and the
		// title screen is started.
		if (g_alarm_mode) {
			s_alarm_close();
			return_title();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mRenderSurfaceView.onResume();
		onResumeGame();
		// Only broadcasts with the "main_activity" action reach StatusBarNotificationReceiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mCommandRecivier, new IntentFilter("main_activity"));
		initAudio();
		// Runs on every resume whatever the mode, so the wake lock is taken each time and released
		// in onPause.
		set_alarm_mode();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	public synchronized void onPauseGame() {
		mEngine.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Reached through the "ready_scene" broadcast. Loads the plist named "<mode>_<scene>", e.g.
	 * "scenario_3", dispatches the first command, and only then clears the wait flag so taps start
	 * to count.
	 */
	private void ready_scene() {

		if (!ready_scene_ok) {
			ready_scene_ok = true;
			MyLog.show(this, "ready_scene");

			// When onCreateScene has not set the scene yet, this polls the engine until it returns
			// one.
			while (g_story_scene == null) {
				g_story_scene = (StoryScene) getEngine().getScene();
			}

			read_scenario(g_scenario_mode + "_" + g_scene);
			// Cleared after the first command ran; if that command set the wait flag itself, this
			// overrides it.
			g_wait_flg = false;
		}
	}

	/**
	 * Name stored by iLoadSound; the next dialog without its own voicename plays it once and
	 * clears it.
	 */
	private String g_voice_name = null;
	/**
	 * Prefix joined with a voice name to build the story voice path used by speak_voice.
	 */
	private String g_voice_format = "";

	/**
	 * The running command list; traning_failed swaps in a different list and resets
	 * g_scenario_count to 0.
	 */
	private ArrayList g_scenario;
	private Map<String, ?> g_plist;
	/**
	 * Index of the command being run; next_scenario increments it and scenario() dispatches it.
	 */
	private int g_scenario_count = 0;
	/**
	 * True while a text is being typed out; a tap then completes the text instead of advancing.
	 */
	private boolean g_skip_flg = false;
	private String g_user_name = null;
	private String g_chara_name = "";

	private int g_language_no = 0;
	private String g_language_head = "";
	/**
	 * Only one typewriter runnable exists at a time; every new text or spoken count removes the
	 * previous one first.
	 */
	private Handler g_text_handler = new Handler();
	private Runnable g_text_runnable;

	/**
	 * Training and free modes always read the Japanese file "ja_p_traning_<scene>.plist". Other
	 * modes try "<scenario>.plist" under the current language head and fall back to
	 * "ja_p_scenario_<scene>.plist". For mode "scenario", scene 5 and head ja, that is
	 * "scenario_5.plist", read from the array under "scenario".
	 */
	private void read_scenario(String scenario) {

		g_scenario_count = 0;
		MyLog.show(this, "lang" + g_language_head);
		if (scenario.startsWith("traning") || scenario.startsWith("free")) {
			g_plist = A_Plist.read_plist_xml(this, "ja", "ja_p_traning_" + g_scene
					+ ".plist", false);
		} else {
			g_plist = A_Plist.read_plist_xml(this, g_language_head, scenario
					+ ".plist", true);
			if (g_plist == null) {
				g_plist = A_Plist.read_plist_xml(this, "ja", "ja_p_scenario_"
						+ g_scene + ".plist", false);
			}
		}

		// The array key follows the mode: "traning", "free_mode" or "scenario". A missing array
		// leaves the screen idle with nothing dispatched.
		if (scenario.startsWith("traning")) {
			g_scenario = A_Plist.getArray(g_plist, "traning");
		} else if (scenario.startsWith("free")) {
			g_scenario = A_Plist.getArray(g_plist, "free_mode");
		} else {
			g_scenario = A_Plist.getArray(g_plist, "scenario");
		}
		if (g_scenario != null) {
			scenario();
		}
	}

	/**
	 * Dispatches exactly one command. Handlers either advance immediately through next_scenario,
	 * which re-enters here, or stop and wait for a tap, a completion tag, a dialog button or a
	 * broadcast. Long chains of immediate commands therefore run nested on one call stack.
	 */
	private void scenario() {

		g_skip_flg = false;
		// Indices past the last entry do nothing, e.g. a list of 10 runs indices 0 to 9 and then
		// stops silently.
		if (g_scenario_count <= g_scenario.size() - 1) {
			@SuppressWarnings("unchecked")
			final Map<String, ?> dc = (Map<String, ?>) g_scenario
					.get(g_scenario_count);
			final String comm = (String) dc.get("command");
			MyLog.show(this, "" + comm);
			final Command command = Command.toCommand(comm);
			switch (command) {
			case TITLE_CALL:
				s_titlecall(dc);
				break;
			case TITLE_REMOVE:
				s_titleremove();
				break;
			case DIALOG:
				s_dialog(dc);
				break;
			case BACKGROUND:
				s_background(dc);
				break;
			case BACKGROUND_SECOND:
				s_background_second(dc);
				break;
			case SET_CHARACTER_NAME:
				s_set_character_name(dc);
				break;
			case IIMG:
				s_iimg(dc);
				break;
			case IHIDEIMG:
				s_hideimg();
				break;
			case EFEEDMASKWOUT:
				feed_mask_w_out(dc);
				break;
			case EFEEDINW:
				feed_mask_w_in(dc);
				break;
			case EFEEDMASKOUT:
				feed_mask_out(dc);
				break;
			case CHARACTER:
				s_character(dc);
				break;
			case iExpEyeNormal:
				iExpEyeNormal();
				break;
			case iExpEyeSmile:
				iExpEyeSmile();
				break;
			case iExpEyeCharm:
				iExpEyeCharm();
				break;
			case iExpEyeFuel:
				iExpEyeFuel();
				break;
			case iExpEyeSurprise:
				iExpEyeSurprise();
				break;
			case iExpEyeSleep:
				iExpEyeSleep();
				break;
			case iExpEyeFear:
				iExpEyeFear();
				break;
			case iExpEyeFFear:
				iExpEyeFFear();
				break;
			case iExpEyeCry:
				iExpEyeCry();
				break;
			case iExpMouthNormal:
				iExpMouthNormal();
				break;
			case iExpMouthShy:
				iExpMouthShy();
				break;
			case iExpMouthAnger:
				iExpMouthAnger();
				break;
			case iExpMouthCry:
				iExpMouthCry();
				break;
			case iExpCheekNormal:
				iExpCheekNormal();
				break;
			case iExpCheekShy:
				iExpCheekShy();
				break;
			case iExpCheekCharm:
				iExpCheekCharm();
				break;
			case iExpEyebrowNormal:
				iExpEyebrowNormal();
				break;
			case iExpEyebrowShy:
				iExpEyebrowShy();
				break;
			case iExpEyebrowAnger:
				iExpEyebrowAnger();
				break;
			case iExpEyebrowCharm:
				iExpEyebrowCharm();
				break;
			case iExpEyebrowSurprise:
				iExpEyebrowSurprise();
				break;
			case iExpEyebrowCry:
				iExpEyebrowCry();
				break;
			case REMOVE_CHARA:
				s_character_remove();
				break;
			case BGM_START:
				s_bgm_start(dc);
				break;
			case BGM_STOP:
				s_bgm_stop(dc);
				break;
			case TUTLIAL:
				s_tutlial(dc);
				break;
			case NEXT_SCENARIO_TITLE:
				s_next_scenario_title(dc);
				break;
			case DIALOG_REMOVE:
				s_remove_dialog();
				break;
			case NOWTRANING:
				// Marks the start of counted training: taps now go to s_push_traning, and the menu
				// is shown.
				g_now_traning = true;
				s_menu_on_off(true);
				MyLog.show(this, ""
						+ new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
				break;
			case TRANING_POINT:
				// Reaching a training point turns skipping off, so later menu skips find no target
				// through check_traning_point.
				g_skip_mode = false;
				MyLog.show(this, ""
						+ new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
				break;
			case TRANING_DIALOG:
				s_traning_dialog(dc);
				break;
			case TRANING_INIT:
				s_traning_init(dc);
				break;
			case TRANING_START:
				s_traning_start(dc);
				break;
			case TRANING_END:
				s_traning_end();
				break;
			case TRANING_MESSAGE:
				s_traning_message(dc);
				break;
			case CLEAR_BONUS:
				s_clear_bonus();
				break;
			case CHECK_LOCK:
				s_check_lock();
				break;
			case RESULT:
				s_result(dc);
				break;
			case SAVED_TRANING_VAL_SET:
				s_saved_traning_val_set();
				break;
			case TRANING_TWITTER:
				s_show_traning_twitter();
				break;
			case VIBRATION:
				s_start_vibration(dc);
				break;
			case WAIT:
				s_wait_timer(dc);
				break;
			case TRANING_VOICE_MODE:
				s_traning_voice(dc);
				break;
			case NERVOUS:
				s_nervous(dc);
				break;
			case TRANING_ANGRY:
				s_traning_angry();
				break;
			case CHARA_VISIBLE:
				MyLog.show(this, ""
						+ new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
				break;
			case TRANSPARENT_CHARACTER:
				s_transparent_character();
				break;
			case TRANSPARENT_OFF:
				s_transparent_off();
				break;
			case STAFF_ROLL:
				s_staff_roll(dc);
				break;
			case STAFFROLLOFF:
				MyLog.show(this, ""
						+ new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
				break;
			case EMAIL_LAYOUT:
				s_email_layout();
				break;
			case EMAIL_SHOW:
				s_email_show();
				break;
			case MAIN_LAYOUT:
				s_scenario_layout();
				break;
			case PUSH_EMAIL:
				s_push_email(dc);
				break;
			case SOUND:
				s_sound(dc);
				break;
			case MOVE_IIMG:
				s_move_iImg(dc);
				break;
			case EFFECT_MODE:
				s_effect_mode();
				break;
			case DISABLE_BACKGROUND:
				s_didable_background();
				break;
			case DISABLE_BACKGROUND_SECOND:
				s_disable_background_second();
				break;
			case LOAD_VOICE:
				s_iLoadSound(dc);
				break;
			case DOWN_CAMERA:
				s_down_camera();
				break;
			case UP_CAMERA:
				s_up_camera();
				break;
			case SET_ITEM:
				s_set_item(dc);
				break;
			case REMOVE_ITEM:
				s_remove_item();
				break;
			case ICUTIN:
				s_icutin(dc);
				break;
			case ICUTOUT:
				s_icutout();
				break;
			case IFEEDMASKON:
				s_ifeedmaskon();
				break;
			case ICHANGECHARAVIEW:
				s_ichange_chara_view();
				break;
			case SETCOSTUME:
				s_set_costume(dc);
				break;
			case SETTRANINGYAMI:
				s_set_traning_yami();
				break;
			case FINISH:
				// Ends the session by releasing all players and returning to the title screen.
				return_title();
				break;
			case ALARMPlAY:
				// Menu is shown before the alarm loop starts so the session can be ended from it.
				s_menu_on_off(true);
				s_alarm_play();
				break;
			case ALARMCLOSE:
				s_alarm_close();
				break;
			case ALARMFINISH:
				s_alarm_finish();
				break;
			case iChangeCharaPower:
				s_ichange_chara_power(dc);
				break;
			case PAUSE:
				// Pause does not advance; the script resumes on the next accepted tap or a
				// next_scenario broadcast.
				break;
			case FINISH_EX:
				s_finish_ex();
				break;	
			case CHECK_VOICE_RELEASE:
				check_voice_release();
				break;
			case NOT_MULTI_LANGUAGE:
				s_not_multi_language(dc);
				break;
			case FRONTEND:
				frontend(dc);
				break;
			default:
				// Unknown commands, NOT_COMMAND included, are logged and not advanced past.
				MyLog.show(this, "NOT SUPPORT!!!!!  :  " + comm);
				break;
			}
		}
	}

	/**
	 * While set, menu_click hides the skip button.
	 */
	private boolean g_not_multi_language = false;
	private void s_not_multi_language(Map dc) {
		// Reads the flg entry; when set and the language is 2, the language number and head switch
		// to 1 and ja for the remaining commands.
		g_not_multi_language = A_Plist.getBoolean(dc, "flg");
		
		//言語番号2の場合は日本語に変更する
		if(g_not_multi_language && g_language_no ==2){
			g_language_no = 1;
			g_language_head = "ja";
		}
		
		MyLog.show(this, ""	+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}
	
	/**
	 * The map is ignored; this command only advances.
	 */
	private void frontend(Map<String, ?> dc) {
		next_scenario();
	}

	/**
	 * Picks the name shown in place of "####". Language 3 reads kr_name; language 1 reads
	 * sub_name; language 2 also reads sub_name outside "scenario" mode but reads name inside it;
	 * every other language reads name.
	 */
	private void s_set_character_name(Map<String, ?> dc) {

		if (g_scenario_mode.equals("scenario")) {
			if (g_language_no == 3) {
				g_chara_name = A_Plist.getString(dc, "kr_name");
			} else if (g_language_no == 1) {
				g_chara_name = A_Plist.getString(dc, "sub_name");
			} else {
				g_chara_name = A_Plist.getString(dc, "name");
			}
		} else {
			if (g_language_no == 3) {
				g_chara_name = A_Plist.getString(dc, "kr_name");
			} else if (g_language_no == 1 || g_language_no == 2) {
				g_chara_name = A_Plist.getString(dc, "sub_name");
			} else {
				g_chara_name = A_Plist.getString(dc, "name");
			}
		}
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Shows a title line on the appear view without advancing; the next accepted tap moves on.
	 * Language 3 reads "kr", languages other than 0 and 2 read "sub", and a missing value falls
	 * back to "words".
	 */
	private void s_titlecall(Map<String, ?> dc) {
		
		s_menu_on_off(false);
		String words = (String) dc.get("words");
		
		try{
			if (g_language_no == 3) {
				words = (String) dc.get("kr");
			} else {
				if (g_language_no != 0 && g_language_no != 2) {
					words = (String) dc.get("sub");
				}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		if (words == null) {
			words = A_Plist.getString(dc, "words");
		}

		final TextView appearview = (TextView) findViewById(R.id.appearview);
		appearview.setVisibility(View.VISIBLE);

		textview_text(appearview, words);

		// Same frontend_change arguments as s_ifeedmaskon and the zero-time case of feed_mask_out.
		g_story_scene.frontend_change(0, 0, 1, 1, false);
	}

	/**
	 * Clears and hides the title overlay, then advances.
	 */
	private void s_titleremove() {

		final TextView appearview = (TextView) findViewById(R.id.appearview);
		appearview.setText("");
		appearview.setVisibility(View.INVISIBLE);
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Typewriter output: placeholders are replaced, then a runnable shows one more character every
	 * 100 ms for language 0 or 50 ms otherwise. A tap clears g_skip_flg, and the next tick then
	 * prints the whole text.
	 */
	private void textview_text(final TextView view, String str) {

		// Cancels any text still being typed so two runnables never write to views at once.
		g_text_handler.removeCallbacks(g_text_runnable);
		g_text_runnable = null;

		g_skip_flg = true;
		int startpoint = 0;

		// "####" becomes the character name and typing starts after that many characters, e.g. a
		// 4-letter name makes the first 4 characters appear at once.
		if (str.contains("####")) {
			str = str.replace("####", g_chara_name);
			startpoint = g_chara_name.length();
		}

		if (str.contains("%%%%")) {
			str = str.replace("%%%%", "\n");

		}

		// "$$$$" becomes the user name; when both markers occur the start point is the user name's
		// length.
		if (str.contains("$$$$")) {
			str = str.replace("$$$$", g_user_name);
			startpoint = g_user_name.length();
		}

		// Language 0 only: dots are turned into spaced bullets. Runs of 。 are parked as ¥ and
		// restored afterwards, so the "。」" rule hits only a single 。 before 」; "。。」" comes back
		// unchanged while "。」" becomes " 」". Longest runs are replaced first so a five-dot run is
		// not split.
		if (g_language_no == 0) {
			str = str.replace("」", "」");
			str = str.replace("・・・", " • • • ");
			str = str.replace("…", " • • • ");
			str = str.replace("・", " •");
			str = str.replace("•」", "• 」");
			str = str.replace("。。。。。", "¥¥¥¥¥");
			str = str.replace("。。。。", "¥¥¥¥");
			str = str.replace("。。。", "¥¥¥");
			str = str.replace("。。", "¥¥");
			str = str.replace("。」", " 」");
			str = str.replace("¥¥¥¥¥", "。。。。。");
			str = str.replace("¥¥¥¥", "。。。。");
			str = str.replace("¥¥¥", "。。。");
			str = str.replace("¥¥", "。。");
		}

		final String text = str;
		final int startpoint2 = startpoint;

		int i = 50;
		if (g_language_no == 0) {
			i = 100;
		}
		final int intervaltime = i;

		g_text_runnable = new Runnable() {
			// Position of the next character to show; it starts at the placeholder start point.
			private int c = startpoint2;

			@Override
			public void run() {

				// Runs while c is at most the length, e.g. a 3-character text shows 0, 1, 2 and 3
				// characters, and the fifth tick prints the full text and stops.
				if (text.length() > c - 1 && g_skip_flg) {
					view.setText(text.substring(0, c));
					c++;
					g_text_handler.postDelayed(g_text_runnable, intervaltime);
				} else {
					view.setText(text);
					scroll_bottom();
					g_skip_flg = false;
					g_text_handler.removeCallbacks(g_text_runnable);
					// The mouth and talk effect stop only when no voice is playing; a running
					// voice keeps the Visualizer-driven mouth going.
					if (g_voice_player != null) {
						if (!g_voice_player.isPlaying()) {
							g_story_scene.stop_mouth();
							s_se_stop();
						}
					}
				}
			}
		};
		// The first tick comes 10 ms after the call.
		g_text_handler.postDelayed(g_text_runnable, 10);
	}

	/**
	 * Scrolls the dialog box down by the text view's height so the last lines of long text are
	 * visible.
	 */
	public void scroll_bottom() {
		ScrollView scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		scroll_view.smoothScrollTo(0, findViewById(R.id.textview).getHeight());
	}

	/**
	 * g_sensor_flg enables sensors, g_sensor_level tunes the proximity cut-off, and g_is_sensor
	 * holds the result of the last listener registration.
	 */
	private boolean g_sensor_flg = true;
	private int g_sensor_level = 0;
	private boolean g_is_sensor = false;

	/**
	 * Points earned in this session; each rep adds A_PointSystem.calc_point of the idle ticks
	 * since the previous rep, and the total never drops below zero.
	 */
	private float g_traning_point = 0;
	/**
	 * Heartbeat stage for squat effect mode: 0 before it starts, 1 while the volume rises, 99 once
	 * it is at full volume.
	 */
	private int g_effect_mode_no = 0;
	private float squat_bgm_volume = 0.5f;
	/**
	 * speaktype 5 clears the text and advances. Otherwise the localized words are typed and a
	 * voice may play: types 1 and 6 enable mouth animation and 3 and 4 do not; types 6 and 3
	 * advance when the voice ends through DEF_DIALOG_NEXT, while 1 and 4 wait for a tap.
	 */
	private void s_dialog(Map<String, ?> dc) {

		s_menu_on_off(true);
		final int speaktype = A_Plist.getInteger(dc, "speaktype", 0);

		final TextView textview = (TextView) findViewById(R.id.textview);

		if (speaktype == 5) {
			textview.setText("");
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else {
			String words = A_Plist.getString(dc, "words");

			try {
				// Language 3 reads "kr" and languages other than 0 and 2 read "sub"; missing
				// values fall back to "words".
				if (g_language_no == 3) {
					words = A_Plist.getString(dc, "kr");
				} else {
					if (g_language_no != 0 && g_language_no != 2) {
						words = A_Plist.getString(dc, "sub");
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (words == null) {
				words = A_Plist.getString(dc, "words");
			}

			textview_text(textview, words);

			// The dialog box is only revealed for non-empty text.
			if (words.length() > 0) {
				dialog_show();
			}

			String voice = A_Plist.getString(dc, "voicename");

			// With no voicename the name stored by iLoadSound is used and cleared, so it plays for
			// one dialog only.
			if (voice == null || voice.equals("")) {
				voice = g_voice_name;
				g_voice_name = "";
			}

			if (voice != null && !voice.equals("")) {
				switch (speaktype) {
				case 1:
					startVisualizer(true);
					speak_voice(g_voice_player, g_voice_format + voice, false);
					break;
				case 6:
					startVisualizer(true);
					speak_voice(g_voice_player, g_voice_format + voice, true,
							DEF_DIALOG_NEXT);
					break;
				case 4:
					startVisualizer(false);
					speak_voice(g_voice_player, g_voice_format + voice, false);
					break;
				case 3:
					startVisualizer(false);
					speak_voice(g_voice_player, g_voice_format + voice, true,
							DEF_DIALOG_NEXT);
					break;
				}
			} else {
				// With no voice file, types 1 and 6 loop the mouth animation and the "talk" effect
				// until the typewriter finishes; the script still waits for a tap.
				if (speaktype == 1 || speaktype == 6) {
					g_story_scene.startMouthAnimatingLoop();
					s_se_play("talk", 0.5f, true);

				}
			}
		}
	}

	/**
	 * Normalizes the stored name: lowercased and spaces removed, e.g. "Voice 01" becomes
	 * "voice01".
	 */
	private void s_iLoadSound(Map dc) {
		String voice = A_Plist.getString(dc, "voicename", "");
		if (voice != null) {
			voice = voice.toLowerCase().replace(" ", "");
		}
		g_voice_name = voice;
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Clears g_skip_flg so a tap still pending for typed text cannot finish it after the box is
	 * gone.
	 */
	private void s_remove_dialog() {

		g_skip_flg = false;
		remove_dialog();

		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Hides the dialog through alpha only and empties the text, on the UI thread; the view stays
	 * laid out.
	 */
	private void remove_dialog() {

		s_menu_on_off(false);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ScrollView scroll_view = (ScrollView) findViewById(R.id.scroll_view);
				view_disappear_now(scroll_view);
				final TextView textview = (TextView) findViewById(R.id.textview);
				textview.setText("");
			}
		});
	}

	/**
	 * Shows the dialog box on the UI thread by restoring full alpha.
	 */
	private void dialog_show() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ScrollView scroll_view = (ScrollView) findViewById(R.id.scroll_view);
				view_appear(scroll_view, 0);
			}
		});
	}

	/**
	 * Times are in 60ths of a second, e.g. 30 gives 0.5 s. Zero applies the mask at once and
	 * advances; otherwise the wait flag is set and nothing advances from here.
	 */
	private void feed_mask_w_out(Map<String, ?> dc) {

		float time = A_Plist.getFloat(dc, "time", 0) / 60.0f;
		if (time == 0) {
			g_story_scene.frontend_change(1, 0, 1, 1, false);
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else {
			set_wait_flg(true);
			g_story_scene.frontend_change(1, time, 0, 1, true);
		}
	}

	/**
	 * Same as feed_mask_w_out except that the timed call passes 1 then 0 as its third and fourth
	 * arguments.
	 */
	private void feed_mask_w_in(Map<String, ?> dc) {

		float time = A_Plist.getFloat(dc, "time", 0) / 60.0f;
		if (time == 0) {
			g_story_scene.frontend_change(1, 0, 1, 1, false);
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else {
			set_wait_flg(true);
			g_story_scene.frontend_change(1, time, 1, 0, true);
		}
	}

	/**
	 * Like feed_mask_w_out but with 0 as the first argument to frontend_change.
	 */
	private void feed_mask_out(Map<String, ?> dc) {

		float time = A_Plist.getFloat(dc, "time", 0) / 60.0f;

		if (time == 0) {
			g_story_scene.frontend_change(0, 0, 1, 1, false);
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else {
			set_wait_flg(true);
			g_story_scene.frontend_change(0, time, 0, 1, true);
		}
	}

	/**
	 * Sets the wait flag and never advances itself. A path is loaded as "bg/<lowercased path>";
	 * without one, the first anime frame name has "_a" replaced by ".jpg", e.g. "park_a" gives
	 * "bg/park.jpg", passed with 2 instead of 1 and true.
	 */
	private void s_background(Map<String, ?> dc) {

		set_wait_flg(true);
		String path = A_Plist.getString(dc, "path");
		ArrayList<String> style_arr = A_Plist.getArray(dc, "style");
		if (path != null && !path.equals("")) {
			g_story_scene.set_background("bg/" + path.toLowerCase(), style_arr,
					1, 1, false);
		} else {
			ArrayList<String> anime = A_Plist.getArray(dc, "anime");
			if (anime != null) {
				String background = anime.get(0).replace("_a", ".jpg");
				g_story_scene.set_background("bg/" + background.toLowerCase(),
						style_arr, 2, 1, true);
			}
		}
	}

	private void s_background_second(Map<String, ?> dc) {

		set_wait_flg(true);
		String path = A_Plist.getString(dc, "path");
		ArrayList<String> style_arr = A_Plist.getArray(dc, "style");
		// Without a style the second background is placed at 640x1136 with offsets 0 and 0.
		if (style_arr == null) {
			style_arr = new ArrayList<String>();
			style_arr.add("640");
			style_arr.add("1136");
			style_arr.add("0");
			style_arr.add("0");
		}

		if (path != null && !path.equals("")) {
			g_story_scene.set_background_second("bg/" + path.toLowerCase(),
					style_arr, false, 1, 1, false);
		} else {
			boolean front = A_Plist.getBoolean(dc, "front");
			ArrayList<String> anime = A_Plist.getArray(dc, "anime");
			if (anime != null) {
				// Animated second backgrounds use ".png" and honour the "front" flag.
				String background = anime.get(0).replace("_a", ".png");
				g_story_scene.set_background_second(
						"bg/" + background.toLowerCase(), style_arr, front, 2,
						1, true);
			}
		}
	}

	/**
	 * Stops the background in the scene and does not advance.
	 */
	private void s_didable_background() {
		g_story_scene.stop_background();
	}

	private void s_disable_background_second() {
		g_story_scene.stop_background_second();
	}

	/**
	 * Hides the menu, shows "event/<lowercased path>" with its style, and advances at once.
	 */
	private void s_iimg(Map<String, ?> dc) {

		s_menu_on_off(false);
		String path = A_Plist.getString(dc, "path");
		ArrayList<String> style_arr = A_Plist.getArray(dc, "style");
		g_story_scene.set_event("event/" + path.toLowerCase(), style_arr);

		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_hideimg() {
		g_story_scene.remove_event();
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Hands the whole command map to the scene and waits.
	 */
	private void s_move_iImg(Map dc) {
		set_wait_flg(true);
		g_story_scene.move_iImg(dc);
	}

	private boolean g_effect_mode = false;

	/**
	 * Turns on effect mode, which s_push_traning and squat_nensho_effect check.
	 */
	private void s_effect_mode() {
		g_effect_mode = true;
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Reads the character plist under "charadata": the "style" dictionary holds per-part arrays
	 * and the top level holds image base names. Part images get ".png"; the body tries ".png" and
	 * switches to ".jpg" when that name is not in the gfx/chara listing. Sets the wait flag and
	 * does not advance.
	 */
	private void s_character(Map dc) {

		set_wait_flg(true);
		g_story_scene.stop_eye();

		String plist = A_Plist.getString(dc, "plist");

		Map charadata = A_Plist.read_plist_xml(this, "charadata", plist, false);
		Map mp = A_Plist.getDic(charadata, "style");

		ArrayList<String> body_arr = A_Plist.getArray(mp, "body");
		ArrayList<String> mayu_arr = A_Plist.getArray(mp, "mayu");
		ArrayList<String> eye_arr = A_Plist.getArray(mp, "eye");
		ArrayList<String> cheek_arr = A_Plist.getArray(mp, "cheek");
		ArrayList<String> mouth_arr = A_Plist.getArray(mp, "mouth");

		String body_data = A_Plist.getString(charadata, "body");
		String eyebrow_path = A_Plist.getString(charadata, "eyebrow");
		String eye_path = A_Plist.getString(charadata, "eye");
		String cheek_path = A_Plist.getString(charadata, "cheek");
		String mouth_path = A_Plist.getString(charadata, "mouth");

		String body_file = body_data + ".png";

		if (!checkIfInAssets(this, body_file, "gfx/chara/")) {
			body_file = body_data + ".jpg";
		}
		g_story_scene.set_chara_frame(body_arr, body_file, mayu_arr,
				eyebrow_path + ".png", eye_arr, eye_path + ".png", cheek_arr,
				cheek_path + ".png", mouth_arr, mouth_path + ".png");
	}

	/**
	 * Lists gfx/chara once and caches it, logging every entry on that first call; lookups compare
	 * the exact file name against the cached listing.
	 */
	public boolean checkIfInAssets(Context context, String assetName,
			String target) {
		if (mapList == null) {
			am = context.getApplicationContext().getAssets();
			try {
				mapList = Arrays.asList(am.list("gfx/chara"));
				for (String st : mapList) {
					MyLog.show(context, "file:" + st);
				}

			} catch (IOException e) {
			}
		}
		return mapList.contains(assetName);
	}

	/**
	 * Clears transparency before removing the character; does not advance.
	 */
	private void s_character_remove() {
		g_story_scene.transparent(false);
		g_story_scene.remove_chara();
	}

	/**
	 * Every iExp handler sets the wait flag and then advances at once through set_now_*(…, true);
	 * next_scenario clears the flag again, so the net effect is one expression change and an
	 * advance. Eye codes used: normal 0, fuel 1, sleep 2, smile 3, charm 4, surprise 5, fear 8,
	 * ffear 11, cry 12.
	 */
	private void iExpEyeNormal() {
		set_wait_flg(true);
		set_now_eye(0, true);
	}

	private void iExpEyeSmile() {
		set_wait_flg(true);
		set_now_eye(3, true);
	}

	private void iExpEyeCharm() {
		set_wait_flg(true);
		set_now_eye(4, true);
	}

	private void iExpEyeFuel() {
		set_wait_flg(true);
		set_now_eye(1, true);
	}

	private void iExpEyeSurprise() {
		set_wait_flg(true);
		set_now_eye(5, true);
	}

	private void iExpEyeSleep() {
		set_wait_flg(true);
		set_now_eye(2, true);
	}

	private void iExpEyeFear() {
		set_wait_flg(true);
		set_now_eye(8, true);
	}

	private void iExpEyeFFear() {
		set_wait_flg(true);
		set_now_eye(11, true);
	}

	private void iExpEyeCry() {
		set_wait_flg(true);
		set_now_eye(12, true);
	}

	/**
	 * Mouth codes used: normal 0, shy 2, anger 4, cry 6.
	 */
	private void iExpMouthNormal() {
		set_wait_flg(true);
		set_now_mouth(0, true);
	}

	private void iExpMouthShy() {
		set_wait_flg(true);
		set_now_mouth(2, true);
	}

	private void iExpMouthAnger() {
		set_wait_flg(true);
		set_now_mouth(4, true);
	}

	private void iExpMouthCry() {
		set_wait_flg(true);
		set_now_mouth(6, true);
	}

	/**
	 * Cheek codes used: normal 0, shy 1, charm 2.
	 */
	private void iExpCheekNormal() {
		set_wait_flg(true);
		set_now_cheek(0, true);
	}

	private void iExpCheekShy() {
		set_wait_flg(true);
		set_now_cheek(1, true);
	}

	private void iExpCheekCharm() {
		set_wait_flg(true);
		set_now_cheek(2, true);
	}

	/**
	 * Eyebrow codes used: normal 0, shy 1, anger 2, charm 3, surprise 4, cry 5.
	 */
	private void iExpEyebrowNormal() {
		set_wait_flg(true);
		set_now_eyebrow(0, true);
	}

	private void iExpEyebrowShy() {
		set_wait_flg(true);
		set_now_eyebrow(1, true);
	}

	private void iExpEyebrowAnger() {
		set_wait_flg(true);
		set_now_eyebrow(2, true);
	}

	private void iExpEyebrowCharm() {
		set_wait_flg(true);
		set_now_eyebrow(3, true);
	}

	private void iExpEyebrowSurprise() {
		set_wait_flg(true);
		set_now_eyebrow(4, true);
	}

	private void iExpEyebrowCry() {
		set_wait_flg(true);
		set_now_eyebrow(5, true);
	}

	/**
	 * In yami mode a normal eye becomes fear (8); angry mode forces fuel (1) over everything, e.g.
	 * yami plus angry with eye 0 goes 0 to 8 to 1.
	 */
	private void set_now_eye(int eye_mode, boolean next) {
		if (traning_yami && eye_mode == 0) {
			eye_mode = 8;
		}
		if (traning_angry) {
			eye_mode = 1;
		}
		g_story_scene.startEyeAnimating(eye_mode);
		if (next) {
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	private void set_now_mouth(int mouth_mode, boolean next) {
		g_story_scene.set_default_mouth(mouth_mode);
		if (next) {
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	/**
	 * Angry mode forces the anger eyebrow (2) whatever was asked.
	 */
	private void set_now_eyebrow(int eyebrow_mode, boolean next) {
		if (traning_angry) {
			eyebrow_mode = 2;
		}
		g_story_scene.set_eyebrow(eyebrow_mode);
		if (next) {
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	private void set_now_cheek(int cheek_mode, boolean next) {
		g_story_scene.set_cheek(cheek_mode);
		if (next) {
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	/**
	 * Adds the tutorial fragment over the content view with fades and a back-stack entry, and
	 * waits; s_tutlial_end, reached through the "tutlial_end" broadcast, runs the closing frontend
	 * change.
	 */
	private void s_tutlial(Map<String, ?> dc) {
		set_wait_flg(true);
		final int type = A_Plist.getInteger(dc, "type");
		final FragmentManager manager = getSupportFragmentManager();
		final TutlialFragment tutlialFragment = new TutlialFragment();
		tutlialFragment.g_type = type;
		manager.beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
						R.anim.fade_in, R.anim.fade_out).addToBackStack(null)
				.add(android.R.id.content, tutlialFragment, "tutlial_fragment")
				.commit();
	}

	public void s_tutlial_end() {
		g_story_scene.frontend_change(1, 1, 1, 0, true);
	}

	/**
	 * Unlocks the following episode when it is still disabled: it looks for the episode row with
	 * enabled = -1 and total_index = scene + 1, e.g. scene 4 checks 5. If found, the row is saved
	 * as enabled "0" and a notice shows its title, and OK continues to the share step; otherwise
	 * the share step runs at once.
	 */
	private void s_next_scenario_title(Map dc) {

		final SQLiteDatabase db = A_DB.mDbHelper
				.getWritableDatabase();

		// The title column name comes from a string resource, so it follows the app's language.
		Cursor c = db.query("episode", new String[] { "clear",
				getString(R.string.tb_title), },
				"enabled = -1 and total_index = " + (g_scene + 1), null, null,
				null, null);

		c.moveToFirst();
		if (!c.isAfterLast()) {
			final String title = c.getString(1);
			c.close();
			db.close();
			A_NenshoUtil.save_episode(this, "enabled", String.valueOf(g_scene + 1), "0");
			A_NenshoUtil.update_episode(this, String.valueOf(g_scene + 1));

			final Map<String, String> option = new HashMap<String, String>();
			option.put("type", "0.5");
			option.put("message_text_align", "center");
			g_dialog = new A_DialogAlert(this);
			g_dialog.dialog_message(this, getString(R.string.add_episode),
					title, getString(R.string.ok), null,
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (g_dialog != null) {
								g_dialog.dismiss();
							}
							s_show_traning_twitter();
						}
					}, null, option);

			A_Plist.getInteger(dc, "release", 0);
			
		} else {
			c.close();
			db.close();
			s_show_traning_twitter();
		}
	}

	/**
	 * Time of the last accepted tap in milliseconds; on_click_screen uses it for the cheat and
	 * double-tap windows.
	 */
	private long g_tap_backup_time = 0;
	private boolean g_now_traning = false;

	/**
	 * Handles one rep. Nothing happens while the scene reports not_ready_hakin. The count moves by
	 * g_tap_add (+1 up, -1 down), points are added for the idle ticks, a voice line or count is
	 * spoken, and the animation depends on traning_type: 0 zoom, 1 udetate, 2 squat, 3 haikin.
	 */
	private void s_push_traning(boolean squat_flg) {

		MyLog.show(this, "s_push_traning(" + squat_flg + ")");
		if (!g_story_scene.not_ready_hakin()) {
			g_tap_count += g_tap_add;
			g_free_count += g_tap_add;
			// The free counter is capped at 999 reps.
			if (g_free_count > 999) {
				g_free_count = 999;
			}
			// Reps done in this block; speak_count reads the number to say from it.
			g_count++;
			g_traning_point += A_PointSystem.calc_point(g_interval);
			if (A_Data.loadBooleanData(this, "AU_PASSPORT", false)){
				// With the AU_PASSPORT flag stored, each rep scores the same points a second time.
				g_traning_point += A_PointSystem.calc_point(g_interval);
			}
			
			if (g_traning_point < 0) {
				g_traning_point = 0;
			}

			MyLog.show(this, "g_interval" + g_interval+"  "+g_traning_point);
			// Reset so the next rep's points and the idle nag both measure from this rep.
			g_interval = 0;
			random_voice();

			g_story_scene.set_count(g_tap_count);

			switch (traning_type) {
			case 0:
				g_story_scene.push_zoom();
				break;
			case 1:

				if (g_effect_mode) {
					if (g_tap_count == 0) {
						g_story_scene.stop_eye();
						g_story_scene.stop_mouth();
						set_now_eyebrow(1, false);
						set_now_eye(3, false);
						set_now_cheek(2, false);
						set_now_mouth(6, false);
						g_story_scene.push_udetate_zoom(true);						
					} else {
						g_story_scene.push_udetate_zoom(false);
					}
				} else {
					g_story_scene.push_udetate_zoom(false);
				}
				break;
			case 2:
				// squat_flg is false when squatHandler counts the rep, since that path has already
				// moved the figure.
				if (squat_flg) {
					g_story_scene.push_squat(g_traning_sync, true);
				}
				squat_nensho_effect();
				break;
			case 3:
				g_story_scene.push_haikin(g_tap_count > 0);
				break;
			}
			// Countdown end: once the count falls below 1, the time used is folded into the
			// totals, e.g. 18000 total with 5000 left gives 13000, or 130 s. The merged sums
			// collect several blocks of one scenario for the result screen, then the clock stops
			// and the script advances.
			if (g_tap_add < 0) {
				if (g_tap_count < 1) {
					g_total_time -= g_clock_time;
					MyLog.show(this, "g_total_time:" + g_total_time
							+ " g_clock_time:" + g_clock_time);

					g_merge_time += g_total_time;
					g_merge_count += g_count;

					g_clock_time = 0;
					g_tap_count = 0;
					g_count = 0;

					remove_traning_timer();

					set_wait_flg(true);
					g_now_traning = false;
					MyLog.show(this, ""
							+ new Throwable().getStackTrace()[0]
									.getMethodName());
					next_scenario();
				}
			} else {
				// In count-up mode the count wraps after 200; random_voice has already used it, so
				// spoken numbers run 1 to 200 and then restart at 1.
				if (g_count == 200) {
					g_count = 0;
				}
			}
		}
	}

	/**
	 * Stops the 100 ms training tick and resets the idle counter.
	 */
	private void remove_traning_timer() {
		g_main_handler.removeCallbacks(g_main_runnable);
		g_main_runnable = null;
		g_interval = 0;
	}

	/**
	 * Heartbeat effect for squats in effect mode. At 50 reps left the effect and a looping
	 * heartbeat start on channel 0 at 0.5 volume; every rep then adds 0.0125, so 40 steps from
	 * count 50 to count 11 reach 1.0, and at 10 left it is set to 1.0 and the stage ends.
	 */
	private void squat_nensho_effect() {
		if (g_tap_count <= 50 && g_effect_mode && g_effect_mode_no == 0) {
			g_story_scene.set_squat_effect();
			g_effect_mode_no++;
			bgm_play("heart_roop", squat_bgm_volume, true, 0, false);
		}
		if (g_tap_count <= 10 && g_effect_mode && g_effect_mode_no == 1) {
			g_bgm_player[0].setVolume(1.0f, 1.0f);
			g_effect_mode_no = 99;
		} else if (g_effect_mode && g_effect_mode_no == 1) {
			// heartbeat gets louder as the count goes down
			squat_bgm_volume += 0.0125f;
			g_bgm_player[0].setVolume(squat_bgm_volume, squat_bgm_volume);
		}
	}

	/**
	 * Share bonus factor, 0.5 of the earned points; set to 0 when sharing is cancelled so the
	 * point dialog shows no share bonus.
	 */
	private float g_twitter_point = 0.5f;
	/**
	 * Totals are floor(points) + floor(points × 0.5) + floor(points × repeat bonus), e.g. 101.6
	 * points with a 0.2 bonus give 101 + 20 + 50 = 171. When the profile's share_flg is "0", a
	 * message with that total is offered for editing; otherwise the cancel path runs.
	 */
	private void s_show_traning_twitter() {
		// total point

		set_wait_flg(true);
		float repeart_bonus = A_PointSystem.get_day_traning_point(this,
				"traning_day");
		int twitter_pt = (int) Math.floor(g_traning_point * g_twitter_point);
		int kinzoku_pt = (int) Math.floor(g_traning_point * repeart_bonus);
		int au_point = 0;
		int total_pt = (int) Math
				.floor(g_traning_point + au_point)
				+ (int) Math.floor(kinzoku_pt
						+ twitter_pt);

		// The link appended to the message depends on which stored flag is set, checked in this
		// order.
		String str = getString(R.string.google_url);
		
		if(A_Data.loadBooleanData(this, "AU_PASSPORT", false)){
			str = getString(R.string.au_pass_url);
		}else  if(A_Data.loadBooleanData(this, "passport", false)){
			str = getString(R.string.pass_url);
		}else if(A_Data.loadBooleanData(this, "amazon")){
			str = getString(R.string.amazon_url);
		}

		Boolean flg = A_NenshoUtil.load_profile(this,
				"share_flg", "-1").equals("0");

		if (flg) {
			String msg = "";

			// Free mode reports the elapsed clock in seconds (clock / 100) and the free count;
			// with AU_PASSPORT the totals and message are rebuilt from the medal count instead of
			// the points.
			if (g_scenario_mode.startsWith("free")) {
				msg = A_PointSystem.use_twitter(this,
						(g_clock_time) / 100, g_free_count, g_scene,
						g_scenario_mode + "_" + g_scene, total_pt)
						+ " " + str;
				
				if(A_Data.loadBooleanData(this, "AU_PASSPORT", false)){

					twitter_pt = (int) Math.floor(g_medal_count
							* g_twitter_point);
					kinzoku_pt = (int) Math.floor(g_medal_count
							* repeart_bonus);
					au_point = 0;
					total_pt = (int) Math
							.floor(g_medal_count + au_point)
							+ (int) Math.floor(kinzoku_pt
									+ twitter_pt);
					
					msg = A_PointSystem.use_medal_twitter(this,
							(g_clock_time) / 100, g_free_count, g_scene,
							g_scenario_mode + "_" + g_scene, total_pt)
							+ " " + str;	
				}
				
			} else {
				// Countdown modes report time used and reps done, e.g. 18000 total and 5000 left
				// gives 130, and 120 target with 20 left gives 100.
				msg = A_PointSystem.use_twitter(this,
						(g_total_time - g_clock_time) / 100, g_total_count
								- g_tap_count, g_scene, g_scenario_mode + "_"
								+ g_scene, total_pt)
						+ " " + str;
			}
			show_twitter_dialog(msg);
		} else {
			push_twitter_cancel();
		}
	}

	/**
	 * Text field of the share dialog; the send buttons read it when pressed.
	 */
	private EditText edit_text = null;

	private void show_twitter_dialog(String msg) {
		set_wait_flg(true);
		final View inputView = LayoutInflater.from(this).inflate(
				R.layout.twitter_dialog_edit, null);
		edit_text = (EditText) inputView.findViewById(R.id.twitter_edittext);
		
		// The to_sns view stays visible only with AU_PASSPORT; with it, the second view is hidden
		// unless the "passport" flag is stored.
		if(!A_Data.loadBooleanData(this, "AU_PASSPORT", false)){
			TextView to_sns = (TextView) inputView.findViewById(R.id.to_sns);
			to_sns.setVisibility(View.GONE);
		}else{
			if(!A_Data.loadBooleanData(this, "passport", false)){
				TextView to_softbank = (TextView) inputView.findViewById(R.id.to_softbank);
				to_softbank.setVisibility(View.GONE);
			}
		}

		edit_text.setText(msg);
		Map<String, String> option = new HashMap<String, String>();
		option.put("type", "0.8");
		option.put("message_text_align", "center");
		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this, getString(R.string.twitter_title),
				inputView, null, null, null, null, option);
	}

	/**
	 * Posts the edited text and clears the wait flag without advancing; the script moves on in
	 * onActivityResult for PostMessageSNS.REQUEST_CODE, or on a tap.
	 */
	public void push_twitter_send_button(View v) {
		String str = edit_text.getText().toString().trim();

		if (g_dialog != null) {
			g_dialog.dismiss();
		}
		PostMessageSNS.message2Twitter(str, " ", this);
		set_wait_flg(false);
	}

	public void push_twitter_cancel_button(View v) {
		MyLog.show(this, "cancel");
		if (g_dialog != null) {
			g_dialog.dismiss();
		}
		push_twitter_cancel();
	}
	
	public void push_facebook_send_button(View v) {
		String str = edit_text.getText().toString().trim();
		if (g_dialog != null) {
			g_dialog.dismiss();
		}
		PostMessageSNS.message2Facebook(" ", str, " ","YOUR_FACEBOOK_APP_ID", this);
		set_wait_flg(false);
	}
	public void push_line_send_button(View v) {
		String str = edit_text.getText().toString().trim();
		if (g_dialog != null) {
			g_dialog.dismiss();
		}
		PostMessageSNS.message2LINE(str, " ", this);
		set_wait_flg(false);
	}

	/**
	 * Story mode just continues. Other modes drop the share bonus to 0 before the point dialog, so
	 * the total omits it.
	 */
	public void push_twitter_cancel() {
		if (g_scenario_mode.equals("scenario")) {
			set_wait_flg(false);
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else {
			g_twitter_point = 0;
			s_show_point_dialog();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		MyLog.show(this, "requestCode" + requestCode + "  resultCode:"
				+ resultCode);
		// Only the share request code is handled; story mode advances and other modes show the
		// point dialog.
		switch (requestCode) {
		case PostMessageSNS.REQUEST_CODE:

			if (g_scenario_mode.equals("scenario")) {
				MyLog.show(this, ""
						+ new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
			} else {

				s_show_point_dialog();
			}

			break;
		}
	}

	/**
	 * Free sessions with AU_PASSPORT get the medal dialog instead. Otherwise this shows earned,
	 * share and repeat points, adds the session total to the stored total for this training kind,
	 * saves it, and advances on OK.
	 */
	private void s_show_point_dialog() {
		if(A_Data.loadBooleanData(this, "AU_PASSPORT", false) && g_scenario_mode.startsWith("free")){
			s_show_medal_dialog();
		}else{
			View text_layout = LayoutInflater.from(this).inflate(
					R.layout.twitter_textview, null);
			TextView kakutoku_point = (TextView) text_layout
					.findViewById(R.id.kakutoku_point);
	
			TextView tweet_point = (TextView) text_layout
					.findViewById(R.id.tweet_point);
			TextView kinzoku_point = (TextView) text_layout
					.findViewById(R.id.kinzoku_point);
			TextView total_point = (TextView) text_layout
					.findViewById(R.id.total_point);
			TextView all_point = (TextView) text_layout
					.findViewById(R.id.all_point);
	
			float repeart_bonus = A_PointSystem.get_day_traning_point(this,
					"traning_day");
	
			if (A_Data.loadBooleanData(this, "AU_PASSPORT", false)) {
				// Here the repeat bonus is multiplied by 4 with AU_PASSPORT, e.g. 0.2 becomes 0.8.
				repeart_bonus *= 4.0f;
			}
	
			int twitter_pt = (int) Math.floor(g_traning_point * g_twitter_point);
			int kinzoku_pt = (int) Math.floor(g_traning_point * repeart_bonus);
			int au_point = 0;
	
			kakutoku_point.setText((int) g_traning_point + "Pt");
			tweet_point.setText(twitter_pt + "Pt");
			kinzoku_point.setText(kinzoku_pt + "Pt");
	
			TextView tweet_point_label = (TextView) text_layout
					.findViewById(R.id.tweet_point_label);
	
			Boolean flg = (A_NenshoUtil.load_profile(this, "share_flg", "-1")
					.equals("0"));
	
			// Without sharing the share line is hidden; its value was already set to 0 by
			// push_twitter_cancel.
			if (!flg) {
				tweet_point_label.setVisibility(View.INVISIBLE);
				tweet_point.setVisibility(View.INVISIBLE);
			}
	
			int total_pt = (int) Math.floor(g_traning_point + au_point)
					+ (int) Math.floor(kinzoku_pt + twitter_pt);
	
			// The storage key: type 0 maps to 0, other types to type + 1 (type 2 gives 3), and
			// voice modes 4 and 5 override it with 1000 and 1100.
			int mode = 0;
	
			if (traning_type == 0) {
				mode = 0;
			} else {
				mode = traning_type + 1;
			}
			if (traning_voice_mode == 4) {
				mode = 1000;
			}else if (traning_voice_mode == 5) {
				mode = 1100;
			}
	
			int all_pt = 0;
	
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			Cursor tp = db.query("point_system", new String[] { "point", },
					"point_system = " + mode, null, null, null, null);
	
			tp.moveToFirst();
			if (!tp.isAfterLast()) {
				all_pt = tp.getInt(0);
			}
			tp.close();
	
			db.close();
	
			// New stored total = previous stored total for this key + this session's total.
			all_pt = all_pt + total_pt;
	
			total_point.setText(total_pt + "Pt");
			all_point.setText(all_pt + "Pt");
			A_NenshoUtil.save_point_system(this, String.valueOf(mode), String.valueOf(all_pt));
			A_NenshoUtil.update_point_system(this);
	
			Map<String, String> option = new HashMap<String, String>();
			option.put("type", "1.0");
			option.put("message_text_align", "center");
			g_dialog = new A_DialogAlert(this);
			g_dialog.dialog_message(this, getString(R.string.point_title),
					text_layout, getString(R.string.ok), null,
					new View.OnClickListener() {
	
						@Override
						public void onClick(View arg0) {
	
							if (g_dialog != null) {
								g_dialog.dismiss();
							}
							set_wait_flg(false);
							MyLog.show(this, ""
									+ new Throwable().getStackTrace()[0]
											.getMethodName());
							next_scenario();
						}
					}, null, option);
		}
	}

	/**
	 * Medal version of the point dialog; when the "amazon" flag is stored nothing is shown and the
	 * wait flag stays set. Medal totals use the same formula as points and are added to the
	 * profile's "medal" value; OK clears the wait flag but does not advance.
	 */
	private void s_show_medal_dialog(){
		if(!A_Data.loadBooleanData(this, "amazon")){
			View text_layout = LayoutInflater.from(this).inflate(
					R.layout.twitter_medal_textview, null);
			TextView kakutoku_point = (TextView) text_layout
					.findViewById(R.id.kakutoku_point);
			TextView tweet_point = (TextView) text_layout
					.findViewById(R.id.tweet_point);
			TextView kinzoku_point = (TextView) text_layout
					.findViewById(R.id.kinzoku_point);
			TextView total_point = (TextView) text_layout
					.findViewById(R.id.total_point);
			TextView all_point = (TextView) text_layout
					.findViewById(R.id.all_point);
	
			float repeart_bonus = A_PointSystem.get_day_traning_point(this,
					"traning_day");
			
			int twitter_pt = (int) Math.floor(g_medal_count * g_twitter_point);
			int kinzoku_pt = (int) Math.floor(g_medal_count * repeart_bonus);
			int au_point = 0;
	
			kakutoku_point.setText(g_medal_count + "MP");
			tweet_point.setText(twitter_pt + "MP");
			kinzoku_point.setText(kinzoku_pt + "MP");
			
			int total_pt = (int) Math.floor(g_medal_count + au_point)
					+ (int) Math.floor(kinzoku_pt + twitter_pt);
			
			int all_medal = Integer.parseInt(A_NenshoUtil.load_profile(this, "medal",  "0"));
			
			int all_pt = total_pt+all_medal;
			total_point.setText(total_pt + "MP");
			all_point.setText(all_pt + "MP");
			A_NenshoUtil.save_profile(this,"medal", String.valueOf(all_pt));
			
			TextView tweet_point_label = (TextView) text_layout
					.findViewById(R.id.tweet_point_label);
	
			Boolean flg = (A_NenshoUtil.load_profile(this, "share_flg", "-1")
					.equals("0"));
	
			if (!flg) {
				tweet_point_label.setVisibility(View.INVISIBLE);
				tweet_point.setVisibility(View.INVISIBLE);
			}
	
			Map<String, String> option = new HashMap<String, String>();
			option.put("type", "1.0");
			option.put("message_text_align", "center");
			g_dialog = new A_DialogAlert(this);
			g_dialog.dialog_message(this, getString(R.string.medal_title),
					text_layout, getString(R.string.ok), null,
					new View.OnClickListener() {
	
						@Override
						public void onClick(View arg0) {
							g_dialog.dismiss();
							set_wait_flg(false);
						}
					}, null, option);
		}
	}

	/**
	 * Stops the engine, frees textures and opens the result fragment; nothing here advances the
	 * script. Count-up sessions report the free count and clock seconds, story countdowns report
	 * the merged totals, and other countdowns report time used and reps done.
	 */
	private void s_result(Map dc) {

		mRenderSurfaceView.onPause();
		if (!isGamePaused()) {
			onPauseGame();
		}
		ResourceUtil.getInstance(this).resetAllTexture();

		final FragmentManager manager = getSupportFragmentManager();
		final ResultFragment resultFragment = new ResultFragment();
		resultFragment.g_scene = g_scene;
		resultFragment.g_type = g_scenario_mode + "_" + g_scene;
		resultFragment.g_point = (int) g_traning_point;
		resultFragment.g_traning_type = traning_type;

		if (g_tap_add > 0) {
			resultFragment.g_count = g_free_count;
			resultFragment.g_time = g_clock_time / 100;
		} else {
			if (g_scenario_mode.equals("scenario")) {
				MyLog.show(this, "count:" + g_merge_count + " clock"
						+ g_merge_time / 100);
				resultFragment.g_count = g_merge_count;
				resultFragment.g_time = g_merge_time / 100;
			} else {
				MyLog.show(this, "count:" + g_total_count + "/" + g_tap_count
						+ " clock" + g_total_time / 100 + "/" + g_clock_time);
				resultFragment.g_count = g_total_count - g_tap_count;
				resultFragment.g_time = (g_total_time - g_clock_time) / 100;
			}
		}
		manager.beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
						R.anim.fade_in, R.anim.fade_out).addToBackStack(null)
				.add(android.R.id.content, resultFragment, "result_fragment")
				.commit();
	}

	/**
	 * Restores the saved target, stored in seconds and multiplied by 100 into clock units. Zero
	 * values fall back to 120 reps and 18000, i.e. 180 s.
	 */
	private void s_saved_traning_val_set() {
		g_clock_time = A_Data.loadIntData(this, "traning_time") * 100;
		g_tap_count = A_Data.loadIntData(this, "traning_count");
		if (g_tap_count == 0) {
			g_tap_count = 120;
		}
		if (g_clock_time == 0) {
			g_clock_time = 18000;
		}
		g_story_scene.set_count(g_tap_count);
		g_story_scene.set_timer(g_clock_time);
		g_total_time = g_clock_time;
		g_total_count = g_tap_count;
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Times are in milliseconds, e.g. 1500 gives a 1.5 s scene wait. The wait flag is set either
	 * way, so a zero time leaves taps ignored until something clears it.
	 */
	private void s_wait_timer(Map dc) {
		set_wait_flg(true);
		float time = A_Plist.getFloat(dc, "time", 0) * 0.001f;
		if (time > 0) {
			g_story_scene.s_wait(time);
		} else {
			set_wait_flg(true);
		}
	}

	/**
	 * Called from the tick once 150 idle ticks (15 s) have passed; when at least 9 s (900) are on
	 * the clock it plays a "wait" line and resets the idle count, so the nag repeats every 15 s.
	 */
	private void voice_wait_message() {

		if (g_clock_time >= 900) {
			traning_message("wait");
			g_interval = 0;
		}
	}

	private Random g_rnd = new Random();

	/**
	 * Each rep first has a 1 in 200 bonus chance. Then, with probability 1 in 8, when not nervous
	 * and the count is above 2, a scenario line plays (and a medal is counted with AU_PASSPORT);
	 * every other rep speaks the count.
	 */
	private void random_voice() {

		check_bonus();
		int rand = g_rnd.nextInt(8);
		if (rand == 0) {
			if (!traning_nervous) {
				if (g_tap_count > 2) {
					if(g_tap_add >= 0 || g_tap_count >= 2){
						traning_message("scenario");
						if(A_Data.loadBooleanData(this, "AU_PASSPORT", false)){
							medal_count();
						}
					}else{
						speak_count();
					}
					
				} else {
					speak_count();
				}
			}else{
				speak_count();
			}	
		} else {
			speak_count();
		}
	}

	/**
	 * Filename prefix for spoken counts, loaded per voice mode by s_count_voice.
	 */
	private String g_count_voice = "";
	private int traning_voice_mode = 0;

	/**
	 * Sets the voice mode used in training table and folder names and reloads the count prefix for
	 * it.
	 */
	private void s_traning_voice(Map dc) {
		traning_voice_mode = A_Plist.getInteger(dc, "mode", 0);
		s_count_voice(traning_voice_mode);
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Rolls 0 to 199 and acts only on 1. It picks a random enabled special line from
	 * voice_collection_<mode>_<head>, e.g. voice_collection_0_ja, marks that row's sp_open as "0",
	 * and shows a bonus banner saying how many special lines remain (rows found minus one) or that
	 * all are collected.
	 */
	private void check_bonus() {
		Random rnd = new Random();
		int range = 200;
		int rand = rnd.nextInt(range);
		if (rand == 1) {
			String lang = String.valueOf(traning_voice_mode) + "_"
					+ g_language_head;
			final SQLiteDatabase db = A_DB.mDbHelper
					.getWritableDatabase();
			Cursor c = db
					.rawQuery(
							"select * from voice_collection_"
									+ lang
									+ " where enabled = 1 and type in ( 'sp_start','sp_scenario','sp_wait','sp_success','sp_end') ORDER BY RANDOM();",
							null);
			c.moveToFirst();
			int count = c.getCount();

			if (count > 0) {
				String tb_name = getString(R.string.tb_type_name);

				// The name column follows the language: type_name_kr for language 3, type_name for
				// non-ja heads, otherwise a resource-defined column.
				if (g_language_no == 3) {
					tb_name = "type_name_kr";
				} else {
					if (!g_language_head.equals("ja")) {
						tb_name = "type_name";
					}
				}
				String type_name = c.getString(c.getColumnIndex(tb_name));
				int total_index = c.getInt(c.getColumnIndex("total_index"));
				String msg = type_name
						+ getString(R.string.traning_sp_bonus_message).replace(
								"#n", "\n");
				if (count - 1 > 0) {
					msg = msg
							+ String.format(
									getString(R.string.traning_sp_bonus_count),
									count - 1);
				} else {
					msg = msg + getString(R.string.traning_sp_bonus_complete);
				}

				A_NenshoUtil.save_voice_collection(this, lang, "sp_open", String.valueOf(total_index), "0");
				A_NenshoUtil.update_voice_collection(this, lang, String.valueOf(total_index));

				show_bonus(getString(R.string.nensho_bonus_title), msg);
			}

			c.close();
			db.close();
		}

	}

	/**
	 * Plays the chime, shows the banner fully opaque for 2 s through an alpha 1 to 1 animation,
	 * then starts a 200 ms fade and marks the view invisible straight away.
	 */
	private void show_bonus(String title, String str) {
		soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		final View view = findViewById(R.id.traning_bonus);
		final TextView bonus_title = (TextView) findViewById(R.id.bonus_title);
		final TextView bonus_msg = (TextView) findViewById(R.id.bonus_msg);

		bonus_title.setText(title);
		bonus_msg.setText(str);

		view.setVisibility(View.VISIBLE);
		final AlphaAnimation animation_front = new AlphaAnimation(1, 1);
		animation_front.setDuration(2000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				final View view = findViewById(R.id.traning_bonus);
				final AlphaAnimation animation_front = new AlphaAnimation(1, 0);
				animation_front.setDuration(200);
				animation_front.setFillAfter(true);
				view.startAnimation(animation_front);
				view.setVisibility(View.INVISIBLE);
			}

		});
		view.startAnimation(animation_front);
	}

	/**
	 * Speaks the rep count. Whether to speak comes from the tap count (or g_count in "free" mode),
	 * but the number said and shown is always g_count. Nervous and angry moods set fixed faces;
	 * otherwise the face returns to normal and mouth animation is enabled.
	 */
	private void speak_count() {
		int speak_count = g_tap_count;
		if(g_scenario_mode.equals("free")){
			speak_count = g_count;
		}
		if (traning_nervous) {
			g_story_scene.stop_eye();
			set_now_eyebrow(0, false);
			set_now_eye(1, false);
			set_now_cheek(0, false);
			set_now_mouth(2, false);
		} else if (traning_angry) {
			g_story_scene.stop_eye();
			set_now_eyebrow(2, false);
			set_now_eye(1, false);
			set_now_cheek(0, false);
			set_now_mouth(2, false);
		} else {
			
			if(g_story_scene.get_default_eye() != 0){
				g_story_scene.stop_eye();	
			}
			set_now_eyebrow(0, false);
			set_now_eye(0, false);
			set_now_cheek(0, false);
			if(g_story_scene.get_default_mouth() != 0){
				set_now_mouth(0, false);	
			}
			
			
			startVisualizer(true);
		}

		final TextView textview = (TextView) findViewById(R.id.textview);

		// Separator from A_NenshoUtil.use_mark between the name and the bracketed count.
		final String space = A_NenshoUtil.use_mark(this);
		
		String str = g_chara_name + space + getText(R.string.kakko1)
				+ g_count + getText(R.string.kakko2);

		// Stops any typewriter so it cannot overwrite the count text.
		g_text_handler.removeCallbacks(g_text_runnable);
		g_text_runnable = null;

		if (speak_count > 0) {
			textview.setText(str);
			// Path is "traning/<mode>/<head>_<prefix><count>", e.g. mode 0, head ja, count 12
			// gives "traning/0/ja_" + prefix + "12".
			speak_voice(g_voice_player, "traning/" + traning_voice_mode + "/"
					+ g_language_head + "_" + g_count_voice
					+ String.format("%d", g_count), false);
		}
	}

	/**
	 * Takes the first voicename row for the mode; when none exists the previous prefix is kept.
	 */
	private void s_count_voice(int mode) {
		final SQLiteDatabase db = A_DB.mDbHelper
				.getWritableDatabase();
		Cursor c = db.query("traning_count_voice",
				new String[] { "voicename", }, "mode = " + mode, null, null,
				null, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			g_count_voice = c.getString(0);
		}
		c.close();
		db.close();
	}

	private void s_transparent_character() {
		g_story_scene.transparent(true);
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_transparent_off() {
		g_story_scene.transparent(false);
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_ichange_chara_view() {
		g_story_scene.transparent(false);
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Mood flags that change spoken-count faces; angry also overrides eye and eyebrow in
	 * set_now_*. s_traning_end clears angry, and nervous changes only through s_nervous.
	 */
	private boolean traning_nervous = false;
	private boolean traning_angry = false;

	private void s_nervous(Map dc) {
		boolean flg = A_Plist.getBoolean(dc, "mode");
		if (flg) {
			traning_nervous = true;
		} else {
			traning_nervous = false;
		}
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_traning_angry() {
		traning_angry = true;
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Voice player: also carries the SE of s_sound, and its audio session feeds the Visualizer.
	 */
	private A_CustomPlayer g_voice_player = new A_CustomPlayer();
	private A_CustomPlayer g_se_player = new A_CustomPlayer();
	private A_CustomPlayer[] g_bgm_player = new A_CustomPlayer[2];

	/**
	 * "repeart" "0" plays once; any other value, or none, loops. Volume defaults to 0.03 and
	 * channel to 0. A "completion" entry makes the end of the track call onCustomCompletion, which
	 * ends the staff roll and advances. The command itself advances at once.
	 */
	private void s_bgm_start(Map<String, ?> dc) {
		final String bgm = (A_Plist.getString(dc, "bgmname")).toLowerCase();
		final float volume = A_Plist.getFloat(dc, "volume", 0.03f);
		String rep = A_Plist.getString(dc, "repeart");
		String completion = A_Plist.getString(dc, "completion", null);
		int ch = A_Plist.getInteger(dc, "channel", 0);

		boolean flg = true;
		if (rep != null) {
			if (rep.equals("0")) {
				flg = false;
			} else {
				flg = true;
			}
		}
		if (completion == null) {
			bgm_play(bgm, volume, flg, ch);
		} else {
			bgm_play(bgm, volume, flg, ch, true);
		}
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void bgm_play(String str, float volume, boolean repeart, int ch) {
		bgm_play(str, volume, repeart, ch, false);
	}

	/**
	 * Loads "bgm/<name>.ogg" from assets into the chosen channel and starts it synchronously; ch
	 * must be 0 or 1. On IOException the player is left reset and silent.
	 */
	private void bgm_play(String str, float volume, boolean repeart, int ch,
			boolean completion) {
		try {
			g_bgm_player[ch].reset();
			AssetFileDescriptor descriptor = getAssets().openFd(
					"bgm/" + str + ".ogg");
			g_bgm_player[ch].setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			g_bgm_player[ch].prepare();
			g_bgm_player[ch].seekTo(0);
			g_bgm_player[ch].setVolume(volume, volume);
			g_bgm_player[ch].setLooping(repeart);

			if (completion) {
				g_bgm_player[ch].setListener(this);
			}
			g_bgm_player[ch].start();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the given channel and advances.
	 */
	private void s_bgm_stop(Map dc) {
		int ch = A_Plist.getInteger(dc, "channel", 0);
		g_bgm_player[ch].stop();
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Single effect player, so starting a new effect replaces the current one; files come from
	 * "se/<name>.ogg".
	 */
	private void s_se_play(String filename, float volume, boolean repeat) {
		try {
			g_se_player.reset();
			AssetFileDescriptor descriptor = getAssets().openFd(
					"se/" + filename + ".ogg");
			g_se_player.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			g_se_player.prepare();
			g_se_player.seekTo(0);
			g_se_player.setVolume(volume, volume);
			g_se_player.setLooping(repeat);
			g_se_player.start();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void s_se_stop() {
		if (g_se_player.isPlaying()) {
			g_se_player.stop();
		}
	}

	/**
	 * Plays at once, full volume, no loop, tag 0; with completion the end reaches
	 * onCustomCompletion, whose default branch advances only for BGM players.
	 */
	private boolean speak_voice(A_CustomPlayer player, String str,
			boolean completion) {
		return speak_voice(player, str, completion, 0, 0, true, 1.0f, false);
	}

	/**
	 * Same, but with a tag such as DEF_DIALOG_NEXT so completion advances the script.
	 */
	private boolean speak_voice(A_CustomPlayer player, String str,
			boolean completion, int tag) {
		return speak_voice(player, str, completion, 0, tag, true, 1.0f, false);
	}

	/**
	 * Names are lowercased. A file "<files>/voice/<head>/<name>.ogg" is preferred; otherwise the
	 * asset "voice/<head>/<name>.m4a" is used, e.g. "story/03/ja_v1" under head ja. Setting or
	 * clearing the listener every time keeps an old tag from advancing the script. Returns false
	 * on IllegalArgumentException or IllegalStateException; any other failure, such as a missing
	 * asset, is logged and returns true.
	 */
	private boolean speak_voice(A_CustomPlayer player, String str,
			boolean completion, int delay_time, int tag, boolean start,
			float volume, boolean loop) {
		try {
			str = str.toLowerCase();
			final String folder = getFilesDir().getPath() + "/voice/" + g_language_head + "/";

			player.reset();

			// a downloaded voice file takes precedence over the bundled asset
			if (A_File.returnFile(folder + str + ".ogg")) {

				final FileInputStream fis = new FileInputStream(folder + str
						+ ".ogg");
				player.reset();
				player.setDataSource(fis.getFD());
				player.prepare();
				fis.close();
			} else {

				MyLog.show(this, "voice/" + g_language_head + "/" + str + ".m4a" +start);
				AssetFileDescriptor descriptor = getAssets().openFd(
						"voice/" + g_language_head + "/" + str + ".m4a");
				player.setDataSource(descriptor.getFileDescriptor(),
				
						descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				player.prepare();
			}
			player.seekTo(0);
			player.setVolume(volume, volume);
			player.setLooping(loop);
			player.setTag(tag);
			player.setDelayTime(delay_time);
			if (completion) {
				player.setListener(this);
			} else {
				player.setListener(null);
			}

			if (start) {
				player.start();
			}
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (final IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (final Exception e) {
			MyLog.show(this, "Nothing:" + str);
		}
		return true;
	}

	/**
	 * Pauses rather than stops, so the player can be reset on its next use.
	 */
	private void stop_voice() {

		if (g_voice_player != null) {
			g_voice_player.pause();
		}
	}

	/**
	 * Keep value from the difficulty entry, 3.0 when the entry has none.
	 */
	private float g_keep = 3.0f;

	/**
	 * Difficulty "1" reads the "soft" table, anything else "hard". The table comes from
	 * "<head>_p_difficultyinformation.plist", indexed by scene and then by the command's index.
	 * Values may be plain strings or arrays, in which case element 1 is used. Time is stored ×100,
	 * e.g. "60" gives 6000, and the count and totals are reset from it.
	 */
	private void s_traning_dialog(Map dc) {
		int index = A_Plist.getInteger(dc, "index");
		int mode = Integer.parseInt(A_NenshoUtil.load_profile(this,
				"dificult_level", "0"));

		MyLog.show(this, "difficult" + mode);

		String str = "hard";

		if (mode == 1) {
			str = "soft";
		}

		String path = g_language_head + "_p_difficultyinformation.plist";
		Map plist = A_Plist.read_plist_xml(this, g_language_head, path, false);

		ArrayList<ArrayList<?>> arr = A_Plist.getArray(plist, str);
		ArrayList<?> stage_arr = arr.get(g_scene);
		Map<String, ?> command_dic = (Map<String, ?>) stage_arr.get(index);

		int sensor_index = 1;

		String words = arr_or_str(command_dic, "msg", sensor_index);

		// Language 3 reads "kr" and language 1 reads "sub"; others keep "msg".
		if (g_language_no == 3) {
			words = arr_or_str(command_dic, "kr", sensor_index);
		} else if (g_language_no == 1) {
			words = arr_or_str(command_dic, "sub", sensor_index);
		}

		words = change_tag(words);

		final String voice = A_Plist.getString(command_dic, "path", "");
		g_clock_time = Integer.parseInt(arr_or_str(command_dic, "time", sensor_index)) * 100;

		g_tap_count = Integer.parseInt(arr_or_str(command_dic, "count", sensor_index));

		g_total_time = g_clock_time;
		g_total_count = g_tap_count;

		String keep = A_Plist.getString(command_dic, "keep", null);
		if (keep != null) {
			g_keep = Float.parseFloat(keep);
		} else {
			g_keep = 3.0f;
		}

		final String visible = A_Plist.getString(command_dic, "visible", null);
		// The counter and timer show unless "visible" is exactly "false".
		if (visible == null || !visible.equals("false")) {
			g_story_scene.set_count(g_tap_count);
			g_story_scene.set_timer(g_clock_time);
		}

		// Missing or empty text advances at once; otherwise the text is typed and the script waits
		// for a tap.
		if (words == null) {
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else {
			if (words.length() < 1) {
				MyLog.show(this, ""
						+ new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
			} else {
				TextView textview = (TextView) findViewById(R.id.textview);

				textview_text(textview, words);

				// voice play
				if (!voice.equals("")) {
					startVisualizer(true);
					speak_voice(g_voice_player,
							g_voice_format + voice, false);
				}
			}
		}
	}
	
	/**
	 * Returns a string value directly, element sensor_index when the value is a list, and null
	 * when the key is absent.
	 */
	private String arr_or_str(Map<String, ?> command_dic, String key,
			int sensor_index) {
		String str;
		Object value = command_dic.get(key);
		if(value == null){
			str = null;	
		}else{
			MyLog.show(this, value.getClass().getSimpleName());
			if(value.getClass().getSimpleName().equals("String")){
				str = (String) value;
			}else{
				ArrayList<String> arr = (ArrayList<String>) value;
				str = arr.get(sensor_index);
			}	
		}
		return str;
	}

	/**
	 * "free" counts up: +10 clock units per tick and +1 per rep, both starting at 0. Any other
	 * mode counts down; a missing mode keeps the previous direction. Also reads the background
	 * sync flag, the training type and the medal display, then advances.
	 */
	private void s_traning_init(Map dc) {
		String mode = A_Plist.getString(dc, "mode");
		if (mode != null) {
			if (mode.equals("free")) {
				g_clock_add = 10;
				g_tap_add = 1;
				g_tap_count = 0;
				g_clock_time = 0;
				g_story_scene.set_count(g_tap_count);
				g_story_scene.set_timer(g_clock_time);
				g_total_time = g_clock_time;
				g_total_count = g_tap_count;
			} else {
				g_clock_add = -10;
				g_tap_add = -1;
			}
		}

		g_traning_sync = A_Plist.getBoolean(dc, "sync_background_second");
		traning_type = A_Plist.getInteger(dc, "traning_type", 0);

		traning_sync_background_second = A_Plist.getBoolean(dc,
				"sync_background_second");
		g_story_scene.remove_event();
		g_story_scene.free_mode(g_scenario_mode.equals("free"));
		g_story_scene.set_medal_count(g_medal_all);
		
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private boolean g_traning_sync = false;
	private int traning_type = 0;
	private boolean traning_sync_background_second = false;
	private boolean traning_yami = false;

	/**
	 * Type 3 starts lowered and type 2 arms squat detection. Sensors are registered and a 100 ms
	 * tick starts that counts idle ticks up to 150, nags after that, and updates the clock. The
	 * step itself does not advance; the countdown's end or a failure does.
	 */
	private void s_traning_start(Map dc) {
		if (traning_type == 3) {
			g_story_scene.push_haikin_back();
		}
		if (traning_type == 2) {
			start_squat_counting();
		}

		init_sensor();

		g_story_scene.appear_traning(true);

		g_main_runnable = new Runnable() {
			@Override
			public void run() {

				if (g_interval < 150) {
					g_interval++;
				} else {
					voice_wait_message();
				}
				update_clock();

				g_main_handler.postDelayed(g_main_runnable, 100);
			}
		};

		g_main_handler.postDelayed(g_main_runnable, 100);
	}

	private Handler g_main_handler = new Handler();
	private Runnable g_main_runnable;
	private int g_interval = 0;

	private String g_costume_addon = null;

	/**
	 * Unregisters sensors, stops squat detection for type 2, hides the training UI, clears
	 * training, yami and angry state, and advances. The clock tick is not removed here.
	 */
	private void s_traning_end() {
		if (g_sensor_manager != null) {
			g_sensor_manager.unregisterListener(this);
			g_sensor_manager = null;
		}

		if (traning_type == 2) {
			stop_squat_counting();
			g_story_scene.squat_init();
		}
		g_story_scene.appear_traning(false);

		g_now_traning = false;
		traning_yami = false;
		traning_angry = false;

		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_down_camera() {
		g_story_scene.push_haikin_back();
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_up_camera() {
		g_story_scene.push_haikin(false);
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_set_item(Map dc) {
		set_wait_flg(true);
		String path = A_Plist.getString(dc, "path");
		g_story_scene.set_item(path);
	}

	private void s_remove_item() {
		set_wait_flg(true);
		g_story_scene.remove_item();
	}

	private void s_icutin(Map dc) {
		set_wait_flg(true);
		String path = A_Plist.getString(dc, "path");
		g_story_scene.set_icutin("event/" + path.toLowerCase());
	}

	private void s_icutout() {
		set_wait_flg(true);
		g_story_scene.remove_icutin();
	}

	private void s_ifeedmaskon() {

		final TextView appearview = (TextView) findViewById(R.id.appearview);
		appearview.setVisibility(View.VISIBLE);

		TextView textview = (TextView) findViewById(R.id.textview);

		textview.setText("");
		g_story_scene.frontend_change(0, 0, 1, 1, false);

		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_set_costume(Map dc) {
		g_costume_addon = A_Plist.getString(dc, "costume_name", null);
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_set_traning_yami() {

		traning_yami = true;
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Clock values are hundredths of a second: the tick adds ±10 every 100 ms.
	 */
	private int g_clock_time = 120;
	private int g_clock_add = -10;
	private int g_tap_count = 0;
	/**
	 * +1 for count-up sessions, -1 for countdowns; the sign also selects the end and result rules.
	 */
	private int g_tap_add = -1;
	private int g_count = 0;

	private int g_total_time = 0;
	private int g_total_count = 0;
	private int g_merge_time = 0;
	private int g_merge_count = 0;
	/**
	 * Reps in the session, never above 999.
	 */
	private int g_free_count = 0;
	private int g_medal_count = 0;
	private int g_medal_all = 0;
	
	/**
	 * Moves the clock one tick, e.g. 120 becomes 110 counting down. A countdown passing below zero
	 * is clamped to 0 and fails the training; counting up stops at 356400 (3564 s).
	 */
	private void update_clock() {

		g_clock_time += g_clock_add;
		if (g_clock_add < 0 && g_clock_time < 0) {
			g_clock_time = 0;
			traning_failed();
		}
		if (g_clock_time > 3564 * 100) {
			g_clock_time = 3564 * 100;
		}

		g_story_scene.set_timer(g_clock_time);
	}

	/**
	 * Stops the tick, loads "ja_p_traning_base.plist" with up to 10 retries, and replaces the
	 * running list with "traning_failed_<mode>", where "free" maps to "free_mode", e.g.
	 * "traning_failed_traning". It restarts at index 0.
	 */
	private void traning_failed() {
		remove_traning_timer();
		Map<String, ?> traning_plist = A_Plist.read_plist_xml(this, "ja",
				"ja_p_traning_base.plist", false);
		String mode = g_scenario_mode;
		if (mode.equals("free")) {
			mode = "free_mode";
		}
		int count = 0;

		while (traning_plist == null && count < 10) {
			traning_plist = A_Plist.read_plist_xml(this, "ja",
					"ja_p_traning_base.plist", false);
			count++;
		}

		g_scenario = (ArrayList) traning_plist.get("traning_failed_" + mode);
		g_scenario_count = 0;
		scenario();
	}

	/**
	 * "light_up" messages play only for type 3 with face_sensor_flg and are otherwise skipped with
	 * an advance; every other message plays. traning_message advances on voice end only for start,
	 * success, traning_start, end and failed.
	 */
	private void s_traning_message(Map dc) {
		set_wait_flg(true);
		String message = A_Plist.getString(dc, "mode", "").trim();
		if ((traning_type == 3 && A_Plist.getBoolean(dc, "face_sensor_flg"))
				|| !message.equals("light_up")) {
			if (message != null) {
				traning_message(message);
			}
		} else {
			MyLog.show(this, "Method:"
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	/**
	 * If this scene's episode row has clear = -1 a voice-bonus notice appears and OK advances;
	 * otherwise it advances at once.
	 */
	private void s_clear_bonus() {
		final SQLiteDatabase db = A_DB.mDbHelper
				.getWritableDatabase();
		final Cursor c = db.query("episode", new String[] { "clear" },
				"clear=-1 and total_index = " + g_scene, null, null, null, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {

			final Map<String, String> option = new HashMap<String, String>();
			option.put("type", "0.5");
			option.put("message_text_align", "center");
			g_dialog = new A_DialogAlert(this);
			g_dialog.dialog_message(this,
					getString(R.string.voice_bonus_title),
					getString(R.string.voice_bonus), getString(R.string.ok),
					null, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (g_dialog != null) {
								g_dialog.dismiss();
							}
							MyLog.show(
									this,
									""
											+ new Throwable().getStackTrace()[0]
													.getMethodName());
							next_scenario();
						}
					}, null, option);

			c.close();
			db.close();
		} else {
			c.close();
			db.close();

			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	/**
	 * Works out the point key from the training kind (type 0 with active scenario 8 uses 1, other
	 * types type + 1, voice modes 4 and 5 use 1000 and 1100). It then reads the active scenario's
	 * point price and lock, and the points stored under that key, with key 1 read as 0.
	 */
	private void s_check_lock() {

		int active_no = A_PointSystem.get_active_senario_no(this, 0);
		MyLog.show(this, "active" + active_no);
		int type = 0;
		if (traning_type == 0 && active_no == 8) {
			type = 1;
		} else if (traning_type == 0) {
			type = 0;
		} else {
			type = traning_type + 1;
		}

		if (traning_voice_mode == 4) {
			type = 1000;
		}else if (traning_voice_mode == 5) {
			type = 1100;
		}

		active_no = A_PointSystem.get_active_senario_no(this, type);

		MyLog.show(this, "active" + active_no + " " + type);

		final SQLiteDatabase db = A_DB.mDbHelper
				.getWritableDatabase();
		Cursor c = db.query("episode", new String[] { "point", "point_lock" },
				"total_index = " + active_no + " and point > 0 ", null, null,
				null, null);
		c.moveToFirst();

		Boolean point_lock = false;
		// Without a priced row the price stays at Integer.MAX_VALUE, which no stored total
		// reaches.
		int point = Integer.MAX_VALUE;
		if (!c.isAfterLast()) {
			point = c.getInt(0);
			int lock = c.getInt(1);
			if (lock == -1) {
				point_lock = true;
			}
		}
		c.close();

		int now = 0;

		if (type == 1) {
			type = 0;
		}

		Cursor tp = db.query("point_system", new String[] { "point", },
				"point_system = " + type, null, null, null, null);

		tp.moveToFirst();
		if (!tp.isAfterLast()) {
			now = tp.getInt(0);
		}

		db.close();

		// nothing is locked: skip the unlock step
		if (!point_lock) {
			// Moves to the following command like next_scenario, but leaves g_wait_flg untouched.
			g_scenario_count++;
			scenario();
		} else {
			// Not enough points yet: just continue.
			if (now < point) {
				MyLog.show(this, ""
						+ new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
			} else {
				// Enough points: the unlock notice shows and the episode row's point_lock is saved
				// as "0". The notice has no listener, so the script waits for a tap.
				final String title = A_PointSystem.get_title(this, active_no);
				final Map<String, String> option = new HashMap<String, String>();
				option.put("type", "0.5");
				option.put("message_text_align", "center");
				g_dialog = new A_DialogAlert(this);
				g_dialog.dialog_message(this,
						getString(R.string.lock_free_title), title,
						getString(R.string.ok), null, null, null, option);
				A_NenshoUtil.save_episode(this, "point_lock",
						String.valueOf(active_no), "0");
				A_NenshoUtil.update_episode(this, String.valueOf(active_no));
			}
		}
	}

	/**
	 * Screen tap handler, also called with null by the proximity sensor and the "click_screen"
	 * broadcast. Taps are ignored before the first advance (index 0) and while the wait flag is
	 * set.
	 */
	public void on_click_screen(View v) {
		if (g_scenario_count != 0) {
			if (!g_wait_flg) {

				long time = System.currentTimeMillis();
				// Milliseconds since the last recorded tap.
				time -= g_tap_backup_time;

				if (g_scenario_mode.equals("traning")
						|| g_scenario_mode.equals("free")) {
					// In training and free modes every tap resets the timestamp, even ones dropped
					// below, e.g. taps at 0, 600 and 1200 ms each fall under 700 ms and each
					// counts as cheating.
					g_tap_backup_time = System.currentTimeMillis();

					if (g_story_scene.is_appear_zuru()) {
						return;
					} else if (g_now_traning) {
						if (time < 700) {							
							g_story_scene.appear_zuru();
							traning_message("cheat");
							return;
						}	
					}
				} else {
					// Story modes only drop training taps that come within 500 ms of the last one.
					if (g_now_traning && time < 500) {
						return;
					}
				}

				if (g_now_traning) {
					g_tap_backup_time = System.currentTimeMillis();
					s_push_traning(true);
				} else {
					// A tap during typing only completes the text; the next tap advances.
					if (g_skip_flg) {
						g_skip_flg = false;
					} else {
						// Training is false on this branch, so advancing needs 1000 ms since the
						// last advance; e.g. a tap after 800 ms is dropped.
						if (g_now_traning || time >= 1000) {
							g_tap_backup_time = System.currentTimeMillis();
							stop_voice();
							MyLog.show(
									MainActivity.this,
									""
											+ new Throwable().getStackTrace()[0]
													.getMethodName());
							next_scenario();
						}
					}
				}
			}
		}
	}

	private Handler g_squat_handler = new Handler();

	private void traning_message(String s) {
		traning_message(s, true);
	}

	/**
	 * Lines for start, success, traning_start, end and failed may advance when their voice ends;
	 * all others wait. The query picks one random row of type s or "sp_" + s that is disabled,
	 * switched on and tied to episodes that are cleared or level 0, e.g. "wait" under mode 0 and
	 * head ja reads voice_collection_0_ja.
	 */
	private void traning_message(String s, boolean next) {
		boolean next_flg = false;
		if (s.equals("start") || s.equals("success")
				|| s.equals("traning_start") || s.equals("end")
				|| s.equals("failed")) {
			next_flg = next;
		}

		String select_sql = "select * from voice_collection_"
				+ traning_voice_mode + "_" + g_language_head
				+ " where (type = '" + s + "' or type = 'sp_" + s + "')"
				+ " and enabled = 0 and on_off = 0" + " and level in ("
				+ "select total_index from episode "
				+ " where clear = 0 or level = 0)" + " ORDER BY RANDOM()" + " LIMIT "
				+ "1 ";

		// With a costume set, rows typed "<costume>_<s>" that are switched on replace the normal
		// choice when any exist.
		if (g_costume_addon != null) {
			String target_plist = "voice_collection_" + traning_voice_mode
					+ "_" + g_language_head;
			String type = "type = '" + g_costume_addon + "_" + s + "'";
			String count_sql = type + " and on_off = 0 ";
			int count = Integer
					.parseInt(A_DB.return_sql_result(this,
							target_plist, "count(*)", count_sql));
			if (count > 0) {
				select_sql = "select * from " + target_plist + " where "
						+ type + " and " + "enabled = 0 and on_off = 0 "
						+ "ORDER BY type " + "LIMIT " + "1 ";
			}
		}
		MyLog.show(this, "select_sql" + select_sql);

		g_text_handler.removeCallbacks(g_text_runnable);
		g_text_runnable = null;

		final SQLiteDatabase db = A_DB.mDbHelper
				.getWritableDatabase();
		final Cursor c = db.rawQuery(select_sql, null);

		c.moveToFirst();
		// No row means nothing is shown and nothing advances, even for types that would advance.
		if (!c.isAfterLast()) {
			String tb_serifu = getString(R.string.tb_serifu);
			// The line column comes from a resource; language 2 is forced to "serifu".
			if (g_language_no == 2) {
				tb_serifu = "serifu";
			}
			final String serifu = c.getString(c.getColumnIndex(tb_serifu));
			final String voice = c.getString(c.getColumnIndex("voice"));
			final String mayu = c.getString(c.getColumnIndex("mayu"));
			final String eye = c.getString(c.getColumnIndex("eye"));
			final String cheek = c.getString(c.getColumnIndex("cheek"));
			final String mouth = c.getString(c.getColumnIndex("mouth"));

			if (serifu != null) {
				face_set(mayu, eye, cheek, mouth);
				dialog_show();

				final TextView textview = (TextView) findViewById(R.id.textview);

				// The leading "####" makes the name appear at once, since typing starts after its
				// length.
				textview_text(textview, "####" + getString(R.string.quate_before)
						+ serifu + getString(R.string.quate_after));

				startVisualizer(true);

				if (next_flg) {
					// Auto-advancing lines start after a 100 ms delay and carry DF_TR_VOICE_END.
					speak_voice(g_voice_player, "traning/"	+ traning_voice_mode + "/" + g_language_head + "_" + voice,true,100,DF_TR_VOICE_END,true,1.0f,false);
				} else {
					speak_voice(g_voice_player, "traning/"	+ traning_voice_mode + "/" + g_language_head + "_" + voice, false);
				}
			}
		}
		c.close();
		db.close();
	}

	@SuppressWarnings("deprecation")
	private void face_set(String mayu, String eye, String cheek, String mouth) {
		if (mayu.equals("normal")) {
			set_now_eyebrow(0, false);
		}
		if (mayu.equals("shy")) {
			set_now_eyebrow(1, false);
		}
		if (mayu.equals("anger")) {
			set_now_eyebrow(2, false);
		}
		if (mayu.equals("charm")) {
			set_now_eyebrow(3, false);
		}
		if (mayu.equals("surprise")) {
			set_now_eyebrow(4, false);
		}
		if (mayu.equals("cry")) {
			set_now_eyebrow(5, false);
		}

		if (eye.equals("normal")) {
			set_now_eye(0, false);
		}
		if (eye.equals("smile")) {
			set_now_eye(3, false);
		}
		if (eye.equals("charm")) {
			set_now_eye(4, false);
		}
		if (eye.equals("fuel")) {
			set_now_eye(1, false);
		}
		if (eye.equals("surprise")) {
			set_now_eye(5, false);
		}
		if (eye.equals("sleep")) {
			set_now_eye(2, false);
		}
		if (eye.equals("fear")) {
			set_now_eye(8, false);
		}
		if (eye.equals("ffear")) {
			set_now_eye(11, false);
		}
		if (eye.equals("cry")) {
			set_now_eye(12, false);
		}

		if (mouth.equals("normal")) {
			set_now_mouth(0, false);
		}
		if (mouth.equals("shy")) {
			set_now_mouth(2, false);
		}
		if (mouth.equals("anger")) {
			set_now_mouth(4, false);
		}
		if (mouth.equals("cry")) {
			set_now_mouth(6, false);
		}

		if (cheek.equals("normal")) {
			set_now_cheek(0, false);
		}
		if (cheek.equals("shy")) {
			set_now_cheek(1, false);
		}
		if (cheek.equals("charm")) {
			set_now_cheek(2, false);
		}

	}

	/**
	 * Starts standing with a pending first call: the first squatHandler run only clears
	 * g_is_first.
	 */
	private void start_squat_counting() {
		isSitting = false;
		g_is_first = true;
		isDecelerationStarted = true;
	}

	/**
	 * Cancels a pending squat decision and clears deceleration state.
	 */
	private void stop_squat_counting() {
		if (g_squat_runnable != null) {
			g_squat_handler.removeCallbacks(g_squat_runnable);
			g_squat_runnable = null;
		}
		isDecelerationStarted = false;
	}

	private void check_sqwat(SensorEvent event) {
		// 加速度センサーの値検出、意味ある値にする
		currentOrientationValues[0] = event.values[0] * 0.1f
				+ currentOrientationValues[0] * (1.0f - 0.1f);
		currentOrientationValues[1] = event.values[1] * 0.1f
				+ currentOrientationValues[1] * (1.0f - 0.1f);
		currentOrientationValues[2] = event.values[2] * 0.1f
				+ currentOrientationValues[2] * (1.0f - 0.1f);

		// Subtracting the estimate leaves the user's own acceleration, 2.7 in that example.
		currentAccelerationValues[0] = event.values[0]
				- currentOrientationValues[0];
		currentAccelerationValues[1] = event.values[1]
				- currentOrientationValues[1];
		currentAccelerationValues[2] = event.values[2]
				- currentOrientationValues[2];

		double grav = gravityDirectionMagnitudeForMotion(
				currentAccelerationValues[0], currentAccelerationValues[1],
				currentAccelerationValues[2], currentOrientationValues[0],
				currentOrientationValues[1], currentOrientationValues[2]);
		// The signed acceleration along gravity decides squat direction changes.
		validateGravityDirectionMagnitude(grav);
	}

	private float[] currentOrientationValues = { 0.0f, 0.0f, 0.0f };
	private float[] currentAccelerationValues = { 0.0f, 0.0f, 0.0f };
	private boolean isSitting = false;
	private boolean isDecelerationStarted = false;
	/**
	 * Evaluated at construction, while g_sensor_level still holds its initializer 0, which gives
	 * 1.5.
	 */
	private double kUserAccelerationThreshold = 1.5 + (g_sensor_level % 5)
			* 0.5;
	private boolean g_is_first = false;
	/**
	 * A motion must hold past the threshold for 200 ms before it counts as a move.
	 */
	private long kDecelerationTime = 200;
	private Runnable g_squat_runnable;

	/**
	 * Returns |a| × cos θ between the user acceleration and the gravity estimate, i.e. the
	 * projection a·g/|g|: positive along gravity, negative against it.
	 */
	private double gravityDirectionMagnitudeForMotion(double veclocx,
			double veclocy, double veclocz, double gravity_ox,
			double gravity_oy, double gravity_oz) {

		double accel = Math.sqrt(Math.pow(veclocx, 2) + Math.pow(veclocy, 2)
				+ Math.pow(veclocz, 2));

		double s_accel = veclocx * gravity_ox + veclocy * gravity_oy + veclocz
				* gravity_oz;

		double accel_grav = Math.sqrt((Math.pow(veclocx, 2)
				+ Math.pow(veclocy, 2) + Math.pow(veclocz, 2))
				* (Math.pow(gravity_ox, 2) + Math.pow(gravity_oy, 2) + Math
						.pow(gravity_oz, 2)));
		double cosT = s_accel / accel_grav;

		double gravity = accel * cosT;
		gravity = Math.round(gravity * 100) / 100;

		return gravity;
	}

	/**
	 * With no decision pending, any reading with |magnitude| ≥ threshold schedules squatHandler
	 * after 200 ms. While one is pending, it is cancelled when a standing reading drops below the
	 * threshold or a sitting reading rises above minus the threshold, so the motion must hold for
	 * the whole 200 ms.
	 */
	private void validateGravityDirectionMagnitude(double magnitude) {

		if (g_squat_runnable != null) {
			// Condition 1: Is sitting and acceleration is positive or user is
			// in motion and cellphone upwards, and deceleration has started
			if (isSitting && isDecelerationStarted
					&& magnitude > -kUserAccelerationThreshold) {
				g_squat_handler.removeCallbacks(g_squat_runnable);
				g_squat_runnable = null;
			}
			// Condition 2: is standing and deceleration has started
			else {
				if (!isSitting && isDecelerationStarted
						&& magnitude < kUserAccelerationThreshold) {
					g_squat_handler.removeCallbacks(g_squat_runnable);
					g_squat_runnable = null;
				}
			}
		} else // Check if there is Velocity and no Deceleration
		{
			if (Math.abs(magnitude) < kUserAccelerationThreshold) {
				return;
			}

			// Detect deceleration and switch premises
			// Case 1: Opposite direction to gravity (By checking signal)
			if (isSitting) {
				g_squat_runnable = new Runnable() {
					@Override
					public void run() {
						squatHandler();
					}
				};
				isDecelerationStarted = true;
				g_squat_handler
						.postDelayed(g_squat_runnable, kDecelerationTime);

			}
			// Case 2: In the same direction of gravity
			else {
				if (!isSitting) {
					g_squat_runnable = new Runnable() {
						@Override
						public void run() {
							squatHandler();
						}
					};
					isDecelerationStarted = true;
					g_squat_handler.postDelayed(g_squat_runnable,
							kDecelerationTime);
				}
			}
		}
	}

	/**
	 * Toggles posture. Going from sitting to standing counts a rep during training and moves the
	 * figure back; going from standing to sitting moves it down. The first call after
	 * start_squat_counting only consumes g_is_first.
	 */
	private void squatHandler() {
		if (g_is_first) {
			g_is_first = false;
		} else {
			if (isSitting) {
				isSitting = false;
				if (g_now_traning) {
					s_push_traning(false);
				}
				s_move_squat(-1);
			} else {
				isSitting = true;
				s_move_squat(1);
			}
			isDecelerationStarted = false;
			g_squat_handler.removeCallbacks(g_squat_runnable);
			g_squat_runnable = null;
		}
	}

	/**
	 * -1 moves the squat figure back up; any other value pushes it down without counting.
	 */
	public void s_move_squat(int orient) {
		if (orient == -1) {
			g_story_scene.squat_back(g_traning_sync);
		} else {
			g_story_scene.push_squat(g_traning_sync, false);
		}
	}

	private void s_start_vibration(Map dc) {
		g_story_scene.s_start_vibration(dc);
	}

	/**
	 * Only the latest dialog is referenced; opening another replaces it, so dismiss calls reach
	 * the newest one.
	 */
	private A_DialogAlert g_dialog;

	/**
	 * Time of the last mouth update, used to limit updates to one per 50 ms.
	 */
	private long bak_time = 0;

	/**
	 * Voice tags DF_TR_VOICE_END and DEF_DIALOG_NEXT advance. Any other tag advances only when the
	 * finished player is a BGM channel, which also ends the staff roll.
	 */
	@Override
	public void onCustomCompletion(A_CustomPlayer mp, int tag) {

		switch (tag) {

		case DF_TR_VOICE_END:
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
			break;
		case DEF_DIALOG_NEXT:
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
			break;
		default:
			if (mp == g_bgm_player[0] || mp == g_bgm_player[1]) {
				g_story_scene.staff_roll_end();
				MyLog.show(this, ""
						+ new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
			}
		}
	}

	/**
	 * Hides the menu and waits; the scene runs the staff roll and staff_roll_end or the BGM
	 * completion continues.
	 */
	private void s_staff_roll(final Map<String, ?> dc) {
		set_wait_flg(true);
		s_menu_on_off(false);
		g_story_scene.s_staff_roll(dc);
	}

	public void staff_roll_end() {
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private ListView g_email = null;
	/**
	 * Each entry is a two-item list: received text, then sent text.
	 */
	private ArrayList<ArrayList> g_mail_list = new ArrayList<ArrayList>();
	private MailListItemAdapter adapter;

	/**
	 * Shows the mail layout, keeps the list above the dialog box with the same ratio as
	 * scrollview_size, empties the history and advances through s_email_service_start.
	 */
	private void s_email_layout() {
		final LinearLayout layout = (LinearLayout) findViewById(R.id.mail_layout_base);
		layout.setVisibility(View.VISIBLE);
		final View list = findViewById(R.id.ListView01);
		final LinearLayout.LayoutParams bottom_layout = (LinearLayout.LayoutParams) list
				.getLayoutParams();
		bottom_layout.setMargins(0, 0, 0, (int) (camera_width * 0.3656f));
		list.setLayoutParams(bottom_layout);
		g_mail_list.clear();
		s_email_service_start();
	}

	/**
	 * Fades the mail layout out over one second, hides it when done, and advances without waiting
	 * for the fade.
	 */
	public void s_scenario_layout() {
		final LinearLayout layout = (LinearLayout) findViewById(R.id.mail_layout_base);
		final AlphaAnimation animation_front = new AlphaAnimation(1, 0);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		layout.startAnimation(animation_front);
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * When no list is bound yet, history is rebuilt from every push_email before the current
	 * index, stopping at a traning_end, and shown scrolled to the last entry. Either way the
	 * layout fades in and the script advances.
	 */
	private void s_email_show() {
		if (g_email == null) {
			String str_recive;
			String str_sent;
			// Language 3 reads the kr keys, languages other than 0 and 2 the sub keys, the rest
			// the plain keys.
			if (g_language_no == 3) {
				str_recive = "kr_recive";
				str_sent = "kr_sent";
			} else if (g_language_no != 0 && g_language_no != 2) {
				str_recive = "sub_recive";
				str_sent = "sub_sent";
			} else {
				str_recive = "recive";
				str_sent = "sent";
			}
			g_mail_list.clear();
			// rebuild the mail history from the commands already played
			for (int i = 0; i < g_scenario_count; i++) {
				Map dc = (Map) g_scenario.get(i);
				String comm = (String) dc.get("command");
				if (comm.equals("push_email")) {
					String recive = change_tag(A_Plist.getString(dc, str_recive));
					String sent = change_tag(A_Plist.getString(dc, str_sent));
					ArrayList<String> pare = new ArrayList<String>();
					pare.add(recive);
					pare.add(sent);
					g_mail_list.add(pare);
				} else if (comm.equals("traning_end")) {
					break;
				}
			}
			g_email = (ListView) findViewById(R.id.ListView01);
			g_email.setScrollingCacheEnabled(false);
			g_email.setCacheColorHint(0);
			final LinearLayout.LayoutParams bottom_layout = (LinearLayout.LayoutParams) g_email
					.getLayoutParams();
			bottom_layout.setMargins(0, 0, 0, (int) (camera_width * 0.3656f));
			g_email.setLayoutParams(bottom_layout);
			set_email_item();
			adapter.notifyDataSetChanged();
			g_email.setSelection(g_mail_list.size() - 1);
		}
		final LinearLayout layout = (LinearLayout) findViewById(R.id.mail_layout_base);
		final AlphaAnimation animation_front = new AlphaAnimation(0, 1);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		layout.startAnimation(animation_front);
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Binds the list and its adapter, then advances.
	 */
	public void s_email_service_start() {
		g_email = (ListView) findViewById(R.id.ListView01);
		g_email.setScrollingCacheEnabled(false);
		g_email.setCacheColorHint(0);
		set_email_item();
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	/**
	 * Replaces "#n" and "%%%%" with line breaks, "####" with the character name and "$$$$" with
	 * the user name; null stays null. No punctuation changes, unlike textview_text.
	 */
	private String change_tag(String str) {
		String s;
		if (str == null) {
			s = null;
		} else {
			String text = str.replace("#n", "\n");
			if (text.contains("####")) {
				text = text.replace("####", g_chara_name);
			}
			if (text.contains("%%%%")) {
				text = text.replace("%%%%", "\n");
			}
			if (text.contains("$$$$")) {
				s = text.replace("$$$$", g_user_name);
			} else {
				s = text;
			}
		}
		return s;
	}

	/**
	 * Adds a mail pair, rebuilds the adapter and scrolls to the newest item. skip "true" moves on
	 * at once without clearing the wait flag; any other value leaves the advance to a tap.
	 */
	public void s_push_email(Map dc) {
		if (g_email == null) {
			g_mail_list.clear();
			g_email = (ListView) findViewById(R.id.ListView01);
			g_email.setScrollingCacheEnabled(false);
			g_email.setCacheColorHint(0);
		}
		String str_recive;
		String str_sent;
		if (g_language_no == 3) {
			str_recive = "kr_recive";
			str_sent = "kr_sent";
		} else if (g_language_no != 0 && g_language_no != 2) {
			str_recive = "sub_recive";
			str_sent = "sub_sent";
		} else {
			str_recive = "recive";
			str_sent = "sent";
		}
		String recive = change_tag(A_Plist.getString(dc, str_recive));
		String sent = change_tag(A_Plist.getString(dc, str_sent));
		String flg = A_Plist.getString(dc, "skip");
		ArrayList<String> pare = new ArrayList<String>();
		pare.add(recive);
		pare.add(sent);
		g_mail_list.add(pare);
		set_email_item();
		adapter.notifyDataSetChanged();
		g_email.setSelection(g_mail_list.size() - 1);
		if (flg.equals("true")) {
			g_scenario_count++;
			scenario();
		}
	}

	public void s_end_email_service() {
	}

	/**
	 * Builds a fresh adapter from the whole history on every call.
	 */
	public void set_email_item() {
		List<MailListItem> list = new ArrayList<MailListItem>();
		for (int i = 0; i < g_mail_list.size(); i++) {
			MailListItem item = new MailListItem();
			ArrayList mail = g_mail_list.get(i);
			item.recive = (String) mail.get(0);
			item.sent = (String) mail.get(1);
			list.add(item);
		}
		adapter = new MailListItemAdapter(this, 0, list);
		g_email.setAdapter(adapter);
	}

	private void s_sound(Map dc) {
		String str = A_Plist.getString(dc, "filename");
		try {
			g_voice_player.reset();
			AssetFileDescriptor descriptor = getAssets().openFd(
					"se/" + str + ".ogg");
			g_voice_player.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			g_voice_player.prepare();
			g_voice_player.seekTo(0);
			g_voice_player.setVolume(1.0f, 1.0f);
			startVisualizer(false);
			g_voice_player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		MyLog.show(this, ""
				+ new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private SensorManager g_sensor_manager;
	private Sensor g_sensor;

	@Override
	public void onStart() {
		super.onStart();
		if (g_is_sensor) {

		}
	}

	/**
	 * Sensor listeners are removed whenever the activity stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (g_sensor_manager != null) {
			g_sensor_manager.unregisterListener(this);
			g_sensor_manager = null;
		}
	}

	/**
	 * Only with sensors enabled: registers the first accelerometer and the first proximity sensor
	 * found, at game rate. g_is_sensor keeps the result of the last registration and g_sensor the
	 * last sensor registered.
	 */
	private void init_sensor() {
		if (g_sensor_flg) {

			g_sensor_manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

			List<List<Sensor>> list = new ArrayList<List<Sensor>>();
			list.add(g_sensor_manager.getSensorList(Sensor.TYPE_ACCELEROMETER));
			list.add(g_sensor_manager.getSensorList(Sensor.TYPE_PROXIMITY));

			for (List<Sensor> element : list) {
				if (!element.isEmpty()) {
					g_sensor = element.get(0);
					g_is_sensor = g_sensor_manager.registerListener(this,
							g_sensor, SensorManager.SENSOR_DELAY_GAME);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Squat training uses only the accelerometer. Other types treat a proximity reading under
		// level + 1 (under 2 at level 1) as a tap when more than 7 ticks (0.7 s) have passed since
		// the last rep.
		if (traning_type == 2) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				check_sqwat(event);
			}
		} else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			if (event.values[0] < g_sensor_level + 1) {
				if (g_interval > 7) {
					on_click_screen(null);
				}
			}
		}

	}

	/**
	 * Switches capture only when the state differs; without a Visualizer it does nothing.
	 */
	private void startVisualizer(boolean flg) {
		if (mVisualizer != null) {
			if (mVisualizer.getEnabled() != flg) {
				mVisualizer.setEnabled(flg);
			}
		}
	}

	private void releaseVisualizer() {
		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
			mVisualizer.release();
			mVisualizer = null;
		}
	}

	/**
	 * Attaches a Visualizer to the voice player's session with the largest capture size and FFT
	 * callbacks at half the maximum rate. Any exception leaves mVisualizer null, and mouth
	 * animation then only runs from the looping fallback.
	 */
	private void initAudio() {
		try {
			mVisualizer = new Visualizer(g_voice_player.getAudioSessionId());
			mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {

				@Override
				public void onWaveFormDataCapture(Visualizer visualizer,
						byte[] bytes, int samplingRate) {
				}

				@Override
				public void onFftDataCapture(Visualizer visualizer,
						byte[] bytes, int samplingRate) {
					mouth_animation(bytes);
				}

			};
			mVisualizer.setDataCaptureListener(captureListener,
					Visualizer.getMaxCaptureRate() / 2, true, true);
			mVisualizer.setEnabled(true);
		} catch (Exception e) {
		}
	}

	private Visualizer mVisualizer;

	/**
	 * At most one check per 50 ms; a spectrum sum above 0.1 triggers one mouth movement.
	 */
	private void mouth_animation(byte[] bytes) {

		if (g_voice_player != null) {
			long time = System.currentTimeMillis();
			if (time - bak_time >= 50) {
				bak_time = time;
				float fft = fft_update(bytes);

				MyLog.show(this, "volume:" + fft);

				if (fft > 0.1f) {
					g_story_scene.startMouthAnimating();
				}
			}
		}
	}

	/**
	 * Treats the bytes as real and imaginary pairs scaled by 1/128 and sums their squared
	 * magnitudes, e.g. a pair of 64 and 0 adds 0.25.
	 */
	private float fft_update(byte[] bytes) {

		float[] audioSprectumDensity = new float[(bytes.length / 2)];

		float sum = 0;
		float echo = 0.25f;
		int useBandNum = (int) (echo * audioSprectumDensity.length);

		for (int i = 0; i < audioSprectumDensity.length; i++) {
			float real = bytes[i * 2 + 0] / 128f;
			float imaginary = bytes[i * 2 + 1] / 128f;

			audioSprectumDensity[i] = real * real + imaginary * imaginary;
			sum += audioSprectumDensity[i];
		}

		return sum;
	}

	/**
	 * Offers the voice-bonus notice when this scene's episode has clear = -1 and
	 * voice_collection_4_ja has a row at this scene's level. OK advances; every other case
	 * advances at once.
	 */
	private void check_voice_release() {
		String enable_voice = A_DB.return_sql_result(this,
				"voice_collection_4_ja", "level", "level="
						+ g_scene);

		final SQLiteDatabase db = A_DB.mDbHelper
				.getWritableDatabase();
		Cursor c;

		String sql = "select clear from episode where clear = -1 and total_index = "
				+ g_scene;

		c = db.rawQuery(sql, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			c.close();
			db.close();
			if (enable_voice != null && !enable_voice.equals("")) {
				final Map<String, String> option = new HashMap<String, String>();
				option.put("type", "0.5");
				option.put("message_text_align", "center");
				g_dialog = new A_DialogAlert(this);
				g_dialog.dialog_message(this,
						getString(R.string.voice_bonus_title),
						getString(R.string.voice_bonus),
						getString(R.string.ok), null,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								if (g_dialog != null) {
									g_dialog.dismiss();
								}
								MyLog.show(
										this,
										""
												+ new Throwable()
														.getStackTrace()[0]
														.getMethodName());
								next_scenario();
							}
						}, null, option);
			} else {
				MyLog.show(this, ""
						+ new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
			}
		} else {
			MyLog.show(this, ""
					+ new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	private Handler g_alarm_handler = new Handler();
	private Runnable g_alarm_runnable;
	private boolean g_alarm_mode = false;

	@SuppressWarnings("deprecation")
	protected KeyguardManager keyguardmanager;
	protected KeyguardManager.KeyguardLock keyguardlock;
	protected PowerManager.WakeLock wakelock;

	/**
	 * Adds the show-when-locked window flag and a dim wake lock that turns the screen on. On
	 * versions before HONEYCOMB_MR2 the keyguard is also disabled instead of using the flag.
	 */
	@SuppressWarnings("deprecation")
	private void set_alarm_mode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			PowerManager pm;
			pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakelock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "disableLock");
			wakelock.acquire();

		} else {
			PowerManager pm;
			pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakelock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "disableLock");
			wakelock.acquire();
			keyguardlock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("disableLock");
			keyguardlock.disableKeyguard();
		}
	}

	/**
	 * Releases the wake lock when held and, on older versions, re-enables the keyguard.
	 */
	private void release_alarm_mode() {
		if (wakelock != null && wakelock.isHeld()) {
			wakelock.release();
		}
		// the keyguard is only disabled on older versions
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		} else {
			if (keyguardlock != null) {
				keyguardlock.reenableKeyguard();
			}
		}
	}

	/**
	 * Sets alarm mode and the wait flag, so taps are ignored and only the menu works. One second
	 * after start, and then every 10 s, a random wait, scenario, end or success line plays without
	 * advancing.
	 */
	private void s_alarm_play() {
		g_alarm_mode = true;
		g_wait_flg =true;
		
		final Random rnd = new Random();
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final ImageButton menu_button = (ImageButton) findViewById(R.id.menu_button);
				menu_button.setVisibility(View.VISIBLE);
			}
		});

		g_alarm_runnable = new Runnable() {
			@Override
			public void run() {


				int no = rnd.nextInt(4);
				switch(no){
				case 0:
					traning_message("wait",false);
					break;
				case 1:
					traning_message("scenario",false);
					break;
				case 2:
					traning_message("end",false);
					break;
				default:
					traning_message("success",false);
					break;
				}
				g_alarm_handler.postDelayed(g_alarm_runnable, 10000);
			}
		};
		g_alarm_handler.postDelayed(g_alarm_runnable, 1000);
	}

	/**
	 * Stops the repeating alarm lines and advances.
	 */
	private void s_alarm_close() {
		g_alarm_handler.removeCallbacks(g_alarm_runnable);
		next_scenario();
	}
	
	private void s_alarm_finish() {
		finish();
	}

	private StatusBarNotificationReceiver mCommandRecivier = new StatusBarNotificationReceiver();

	/**
	 * Local broadcast commands that let other parts of the program drive this screen; delivery
	 * happens on the main thread.
	 */
	private class StatusBarNotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String command = intent.getStringExtra("command");
			if (command.equals("disappear_frontend")) {
				disappear_frontend();
			} else if (command.equals("appear_frontend")) {
				int color = intent.getIntExtra("color", 0);
				appear_frontend(color);
			} else if (command.equals("ready_scene")) {
				ready_scene();
			} else if (command.equals("next_scenario")) {
				MyLog.show(this, "");
				next_scenario();
			} else if (command.equals("tutlial_end")) {
				s_tutlial_end();
			} else if (command.equals("wait_end")) {
				set_wait_flg(false);
			} else if (command.equals("click_screen")) {
				on_click_screen(null);
			}
		}
	}

	/**
	 * In story modes the menu follows flg; in training and free modes only while training is
	 * running; in alarm-prefixed modes it is never touched. Changes run on the UI thread and only
	 * when the visibility differs.
	 */
	private void s_menu_on_off(final boolean flg) {
		if ((!g_scenario_mode.equals("traning") && !g_scenario_mode.equals("free")) || g_now_traning) {
			if (!g_scenario_mode.startsWith("alarm")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final ImageButton menu_button = (ImageButton) findViewById(R.id.menu_button);
						if (menu_button.getVisibility() != (flg ? View.VISIBLE
								: View.INVISIBLE)) {
							menu_button.setVisibility(flg ? View.VISIBLE
									: View.INVISIBLE);
						}

					}
				});
			}
		}
	}

	/**
	 * Opens only in alarm mode or when not waiting. Skip appears in "scenario" mode after the
	 * first command, if skipping is still allowed and multi-language is not disabled; hiding it
	 * once disables it for the session.
	 */
	public void menu_click(View v) {
		if (g_alarm_mode || !g_wait_flg) {
			final View menu_view = LayoutInflater.from(this).inflate(
					R.layout.story_menu_dialog, null);

			final Button button_0 = (Button) menu_view
					.findViewById(R.id.skip_button);
			if (g_alarm_mode) {
				button_0.setVisibility(View.GONE);
			} else {
				if (can_traning_skip && g_scenario_count >= 1
						&& g_scenario_mode.equals("scenario") && !g_not_multi_language) {
					button_0.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (g_dialog != null) {
								g_dialog.dismiss();
							}
							// Channel 0 is stopped before jumping; check_traning_point may start
							// the target's BGM again.
							g_bgm_player[0].stop();
							skip_story();
						}
					});
				} else {
					button_0.setVisibility(View.GONE);
					can_traning_skip = false;
				}
			}

			final Button button_1 = (Button) menu_view
					.findViewById(R.id.finish_button);

			final Button button_2 = (Button) menu_view
					.findViewById(R.id.cancel_button);

			if (g_alarm_mode) {
				can_traning_skip = false;
				button_1.setText(R.string.finish);
			}

			button_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (g_dialog != null) {
						g_dialog.dismiss();
					}
					
					// Finish continues the alarm script, fails a running training, or asks before
					// returning to the title.
					if(g_alarm_mode){
						next_scenario();
					}else{
						if (g_now_traning) {
							traning_failed();
						} else {
							show_return_message();
						}
					}
				}
			});

			button_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (g_dialog != null) {
						g_dialog.dismiss();
					}
				}
			});

			Map<String, String> option = new HashMap<String, String>();
			// The dialog is taller (1.0) when the skip button shows, 0.75 otherwise.
			String t = "0.75";
			if (can_traning_skip) {
				t = "1.0";
			}
			option.put("type", t);
			option.put("message_text_align", "center");
			g_dialog = new A_DialogAlert(this);
			g_dialog.dialog_message(this, getString(R.string.menu_option),
					menu_view, null, null, null, null, option);
		}
	}

	private void show_return_message() {

		final Map<String, String> option = new HashMap<String, String>();
		option.put("type", "0.5");
		option.put("message_text_align", "center");
		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this, getString(R.string.dialog_kakunin),
				getString(R.string.dialog_title_return),
				getString(R.string.dialog_yes), getString(R.string.dialog_no),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (g_dialog != null) {
							g_dialog.dismiss();
						}
						return_title();
					}
				}, null, option);

	}

	/**
	 * One skip per session; skip_story and menu_click both clear it.
	 */
	private boolean can_traning_skip = true;

	/**
	 * Jumps to the next training point when one is found: overlays are cleared, the dialog box is
	 * reset, a default character name is set for languages 3 and those other than 0 and 2, and the
	 * training-point command runs.
	 */
	private void skip_story() {
		can_traning_skip = false;
		final int scenario = check_traning_point();
		if (scenario > -1) {
			g_story_scene.frontend_change(1, 0, 1, 1, false);
			g_story_scene.remove_event();
			g_story_scene.remove_item(false);
			g_story_scene.remove_icutin(false);
			ScrollView scroll_view = (ScrollView) findViewById(R.id.scroll_view);
			scroll_view.setVisibility(View.VISIBLE);
			view_appear(scroll_view, 0);
			final TextView appearview = (TextView) findViewById(R.id.appearview);
			textview_text(appearview, "");
			if (g_language_no == 3) {
				g_chara_name = getString(R.string.mayu);
			} else if (g_language_no != 0 && g_language_no != 2) {
				g_chara_name = getString(R.string.sub_heroine);
			}
			g_scenario_count = scenario;
			scenario();
		}
	}

	/**
	 * Scans forward from the current index for a "traning_point" and returns its index, or -1 once
	 * skipping is off. A point with a "bgm" entry starts it looping on channel 0 when that channel
	 * is idle, at its "volume" or 0.03.
	 */
	private int check_traning_point() {
		if (g_skip_mode) {
			for (int i = g_scenario_count; i < g_scenario.size() - 1; i++) {
				@SuppressWarnings("unchecked")
				final Map<String, ?> dc = (Map<String, ?>) g_scenario.get(i);
				final String comm = (String) dc.get("command");
				if (comm.equals("traning_point")) {

					String bgm = (String) dc.get("bgm");
					String vol = (String) dc.get("volume");

					float volume = 0.03f;
					if (vol != null) {
						volume = Float.parseFloat(vol);
					}

					if (bgm != null) {
						if (!g_bgm_player[0].isPlaying()) {
							bgm_play(bgm, volume, true, 0);
						}
					}

					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Shows the view by restoring full alpha; visibility is unchanged.
	 */
	private void view_appear(ScrollView view, int delay) {
		view.setAlpha(1);
	}

	private void view_disappear_now(ScrollView view) {
		view.setAlpha(0);	
	}

	private boolean g_skip_mode = true;

	/**
	 * The common advance: clears the wait flag, moves to the next index and dispatches it.
	 */
	private void next_scenario() {
		g_wait_flg = false;
		g_scenario_count++;
		scenario();

	}

	private void set_wait_flg(boolean flg) {
		g_wait_flg = flg;
	}

	/**
	 * Releases every player and starts the title screen before finishing.
	 */
	private void return_title() {

		stopall();

		Intent intent = new Intent(MainActivity.this, TitleActivity.class);
		startActivity(intent);
		finish();
	}	
	
	/**
	 * Saves this scene's episode clear value as "0" before leaving for the title screen.
	 */
	private void s_finish_ex(){
		stopall();
		A_NenshoUtil.save_episode(this, "clear",String.valueOf(g_scene), "0");
		A_NenshoUtil.update_episode(this, String.valueOf(g_scene));
		Intent intent = new Intent(MainActivity.this, TitleActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Releases and nulls the voice and BGM players and removes both runnables; later audio calls
	 * cannot run, so it is only used right before leaving.
	 */
	private void stopall() {

		voice_stop();
		remove_traning_timer();

		if (g_bgm_player != null) {
			for (int i = 0; i < g_bgm_player.length; i++) {
				g_bgm_player[i].pause();
				g_bgm_player[i].setOnCompletionListener(null);
				g_bgm_player[i].release();
			}
		}

		if (g_voice_player != null) {
			g_voice_player.release();
		}

		g_voice_player = null;
		g_bgm_player = null;

		g_main_handler.removeCallbacks(g_main_runnable);
		g_text_handler.removeCallbacks(g_text_runnable);
	}

	private void voice_stop() {
		if (g_voice_player != null) {
			if (g_voice_player.isPlaying()) {
				g_voice_player.stop();
				g_voice_player.setOnCompletionListener(null);
			}
		}
	}

	@SuppressWarnings("unused")
	private void bgm_stop(int ch) {
		g_bgm_player[ch].pause();
		g_bgm_player[ch].setOnCompletionListener(null);
	}

	int soundId;
	
	/**
	 * Free modes only: one medal per scenario line, two with AU_PASSPORT; the display shows the
	 * stored total plus this session's medals, and the chime plays.
	 */
	private void medal_count(){
		if(g_scenario_mode.startsWith("free")){
			g_medal_count++;
			if (A_Data.loadBooleanData(this, "AU_PASSPORT", false)){
				g_medal_count++;
			}
			g_story_scene.set_medal_count(g_medal_all + g_medal_count);
			soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
	
	/**
	 * Passes the "scale" value, default 1.0, to the scene and advances.
	 */
	private void s_ichange_chara_power(Map dc){
			float scale = A_Plist.getFloat(dc, "scale", 1.0f);
			MyLog.show(this, "Scale:"+scale);
			g_story_scene.s_ichange_chara_power(scale);
			next_scenario();
	}
}

/*
 * Builds a layered story screen on AndEngine and changes it as the scenario runs, by swapping,
 * animating, moving and fading sprites. The constructor stacks full-screen transparent "trans.png"
 * layers, and their attach order fixes the draw order. Each layer holds its content as children
 * found by integer tags. Most scenario commands run on the engine update thread and finish by
 * broadcasting "next_scenario" to the "main_activity" receiver through LocalBroadcastManager; the
 * activity uses that to advance, and move_iImg sends "wait_end" instead. Sizes and positions are
 * given in a 640x1136 base space and multiplied by base_per. Shared fields track the eye mode, the
 * default mouth, the training push state, free mode and the shake direction.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLES20;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseExponentialInOut;

// スクロールレイヤーを設ける
// ・前面フロントエンドレイヤー
// ・イベントレイヤー
// ・背景レイヤー
// ・背景２レイヤー
// ・立ち絵レイヤー

public class StoryScene extends KeyListenScene {

	/**
	 * The base activity cast once to MainActivity, so profile loading, the text window height and
	 * the engine can be reached from anywhere in the scene.
	 */
	private MainActivity g_activity;
	/**
	 * Scale from base units to screen pixels, set once in the constructor. For a 720x1280 camera,
	 * 720/640 is 1.125 and 1280/1136 is about 1.127, so 1.127 is kept.
	 */
	private float base_per = 0;
	/**
	 * Each container layer is a "trans.png" sprite stretched to the camera size; the real images
	 * are attached under it and found again by tag.
	 */
	private Sprite back_layer = null;
	private Sprite back_second_layer = null;
	private Sprite back_second_layer_front = null;
	private Sprite event_layer = null;
	private Sprite chara_layer = null;
	private Sprite chara_body_layer = null;
	private Sprite chara_eye_layer = null;
	private Sprite chara_cheek_layer = null;
	private Sprite chara_mouth_layer = null;
	private Sprite chara_eyebrow_layer = null;
	private Sprite traning_layer = null;
	private Sprite transparent_layer = null;
	
	// 各スプライトタグ番号保存
	private final int DF_FRONTEND = 10000;
	private final int DF_EVENT	 = 11000;
	private final int DF_BACKGROUND = 30000;
	private final int DF_BACKGROUND_SECOND = 31000;
	private final int DF_BACKGROUND_SECOND_EFFECT = 31100;
	private final int DF_TRANSPARE  = 32000;
	private final int DF_STAFFROLL  = 20000;
	/**
	 * Inside traning_layer the count digits use tags +0..+2, the clock digits +0..+7 and the medal
	 * sprites +0..+5 on their own bases, so no ranges overlap. Tags that share a number with the
	 * character tags are harmless, because every lookup is made on a specific parent.
	 */
	private final int DF_TRANING_COUNT = 50000;
	private final int DF_TRANING_MEDAL_COUNT = 50100;
	private final int DF_TRANING_CLOCK = 51000;
	private final int DF_TRANING_ATO = 52000;
	private final int DF_TRANING_ZURU = 53000;
	private final int DF_ITEM = 60000;
	
	/**
	 * -1 matches no eye frame, so the next startEyeAnimating call always applies its frame instead
	 * of returning early.
	 */
	private int g_eye_mode = -1;
	/**
	 * True from appear_zuru until its fade-out finishes; is_appear_zuru reports it.
	 */
	private boolean g_zuru_flg = false;
	
	/**
	 * Each character part tag is looked up only inside its own part layer.
	 */
	final int DF_CHARA_BODY = 50001;
	final int DF_CHARA_EYEBROW = 50002;
	final int DF_CHARA_EYE = 50003;
	final int DF_CHARA_CHEEK = 50004;
	final int DF_CHARA_MOUTH = 50005;
	/**
	 * Nine durations in milliseconds, one for each of the nine frames built in startEyeAnimating;
	 * the 2000 and 4000 entries hold the fifth and the last frame longer.
	 */
	private final long eye_duration[] = new long[]{ 200, 200,200, 200,2000, 200,200, 200,4000};
	private int g_default_eye = 0;
	private int g_default_mouth = 0;
	/**
	 * Two 100 ms steps: the open frame, then the default mouth frame.
	 */
	private final long mouth_duration[] = new long[]{ 100, 100};
	/**
	 * Set by push_haikin and cleared only when push_haikin_back finishes; not_ready_hakin returns
	 * it.
	 */
	private boolean g_haikin_now = false;
	/**
	 * The last staff roll sprite, kept when completion is off so that the public staff_roll_end()
	 * can detach it later.
	 */
	private Sprite remove_sprite = null;
	/**
	 * When true, set_medal_count makes the medal sprites opaque, and the "ato" label is hidden.
	 */
	private boolean free_mode_flg = false;
	
	public StoryScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		// The cast requires the activity passed in to be a MainActivity; any other
		// MultiSceneActivity throws ClassCastException.
		g_activity = (MainActivity)baseActivity;
		
		// 基準のサイズ比率定義（基準は横640 or 縦1136）
		float x_per = MainActivity.camera_width / 640.0f;
		// The larger ratio is taken, so the 640x1136 base space covers the screen and overflows on
		// one axis rather than leaving bars.
		float y_per = MainActivity.camera_height / 1136.0f;
		//大きい方の比率に合わせる
		base_per = x_per > y_per ? x_per : y_per;
		
		//■描画順要注意■
		// 後描画するレイヤーは前に描画したレイヤーの上に来る
		
		//・背景レイヤー
		this.init_background();
		
		//・キャラレイヤー
		this.init_chara_layer();
	
		//・背景２前表示レイヤー
		this.init_background_second_front();
		
		//・透けレイヤー
		this.init_transparent_layer();
		
		//・トレーニング表示レイヤー（カウンターや時計）
		this.init_traning_layer();

		//・イベントレイヤー
		this.init_event_layer();
		
		//・フロントエンドレイヤー（画面がぼける、暗くなるなど）
		this.init_frontend();
					
		// 準備完了したことを通知
		Intent intent = new Intent("main_activity");
		// Tells the activity that every layer now exists, so it can start calling the scenario
		// methods.
		intent.putExtra("command", "ready_scene");
		LocalBroadcastManager.getInstance(this.getBaseActivity()).sendBroadcast(intent);
		
		// 更新スレッドでシーン自身を親から外す
		g_activity.getEngine().runOnUpdateThread(new Runnable() {
		    @Override
		    public void run() {
		    	// Detaching is queued on the update thread so the scene leaves any parent outside
		    	// the drawing pass.
		    	detachSelf();	
		    }
		});
		
	}
	
	//・背景レイヤー
	private void init_background(){
		
		// Two background layers come before the character layer. The first holds the DF_BACKGROUND
		// image and the second holds a behind-character DF_BACKGROUND_SECOND image.
		this.back_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		this.back_layer.setWidth(MainActivity.camera_width);
		this.back_layer.setHeight(MainActivity.camera_height);
		this.attachChild(this.back_layer);	

		this.back_second_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		this.back_second_layer.setWidth(MainActivity.camera_width);
		this.back_second_layer.setHeight(MainActivity.camera_height);
		this.attachChild(this.back_second_layer);		
	}
	
	//・背景２レイヤー（前表示用）※描画を前にしたいがscene的には後に描画
	private void init_background_second_front(){
		// Attached after the character layer, so a second background placed here with front=true
		// draws over the character.
		this.back_second_layer_front = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		this.back_second_layer_front.setWidth(MainActivity.camera_width);
		this.back_second_layer_front.setHeight(MainActivity.camera_height);
		this.attachChild(this.back_second_layer_front);	
	}
	
	//・フロントエンドレイヤー（画面がぼける、暗くなるなど）
	private void init_frontend(){
		// The frontend has two tiles; frontend_change picks the tile as the colour and fades its
		// alpha. It is attached last, so it covers everything, and it also parents the staff roll
		// sprites and moves during the shake.
		AnimatedSprite front_layer = this.getBaseActivity().getResourceUtil().getAnimatedSprite("frontend.png", 1, 2);
		front_layer.setWidth(MainActivity.camera_width);
		front_layer.setHeight(MainActivity.camera_height);
		front_layer.setTag(this.DF_FRONTEND);
		this.attachChild(front_layer);
	}
	
	//・イベントレイヤー
	private void init_event_layer(){
		// Holds at most one DF_EVENT sprite, which set_event and set_icutin both replace.
		this.event_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		this.event_layer.setWidth(MainActivity.camera_width);
		this.event_layer.setHeight(MainActivity.camera_height);
		
		this.attachChild(this.event_layer);	
	}
	
	//・キャラレイヤー
	private void init_chara_layer(){
		
		// Moving or scaling chara_layer carries all part layers and any DF_ITEM sprite with it.
		// The parts are attached in the order body, eye, eyebrow, cheek, mouth, so each part draws
		// over the ones before it.
		this.chara_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");	
		this.chara_layer.setWidth(MainActivity.camera_width);
		this.chara_layer.setHeight(MainActivity.camera_height);
		this.attachChild(this.chara_layer);

		//・立ち絵 部位の印をつける トランスで作成
		this.chara_body_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		this.chara_body_layer.setWidth(MainActivity.camera_width);
		this.chara_body_layer.setHeight(MainActivity.camera_height);
		this.chara_layer.attachChild(this.chara_body_layer);
						
		this.chara_eye_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		this.chara_eye_layer.setWidth(MainActivity.camera_width);
		this.chara_eye_layer.setHeight(MainActivity.camera_height);
		this.chara_layer.attachChild(this.chara_eye_layer);
		
		this.chara_eyebrow_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		this.chara_eyebrow_layer.setWidth(MainActivity.camera_width);
		this.chara_eyebrow_layer.setHeight(MainActivity.camera_height);
		this.chara_layer.attachChild(this.chara_eyebrow_layer);
		
		this.chara_cheek_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		this.chara_cheek_layer.setWidth(MainActivity.camera_width);
		this.chara_cheek_layer.setHeight(MainActivity.camera_height);
		this.chara_layer.attachChild(this.chara_cheek_layer);
		
		this.chara_mouth_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		this.chara_mouth_layer.setWidth(MainActivity.camera_width);
		this.chara_mouth_layer.setHeight(MainActivity.camera_height);
		this.chara_layer.attachChild(this.chara_mouth_layer);		
		
	}
	
	//・透けレイヤー
	private void init_transparent_layer(){
		// A placeholder tagged DF_TRANSPARE is attached now, so the first call to transparent()
		// has something to detach before it adds its copy.
		this.transparent_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		this.transparent_layer.setWidth(MainActivity.camera_width);
		this.transparent_layer.setHeight(MainActivity.camera_height);
		
		this.attachChild(this.transparent_layer);
		
		Sprite transpare = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		transpare.setWidth(MainActivity.camera_width);
		transpare.setHeight(MainActivity.camera_height);
		transpare.setTag(this.DF_TRANSPARE);
		this.transparent_layer.attachChild(transpare);
	}
	
	/**
	 * Builds the hidden training overlay: a clock along the top, a three-digit counter with its
	 * labels above the text window, medal digits at the bottom left, and a centred message.
	 */
	private void init_traning_layer(){
		
		//初期は非表示
		this.traning_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
		this.traning_layer.setWidth(MainActivity.camera_width);
		this.traning_layer.setHeight(MainActivity.camera_height);
		this.traning_layer.setVisible(false);
		this.attachChild(this.traning_layer);
		
		//タイムカウンター（初期表示 00:00:00）
		int[] time = new int[]{0, 0, 10, 0, 0, 10, 0, 0};
		
		// Eight tiles run from x=0 leftwards-to-right along the top. Positions 2 and 5 start on
		// tile 10, and set_timer never changes them.
		for(int i = 0; i < time.length; i++){
			AnimatedSprite count_counter = this.getBaseActivity().getResourceUtil().getAnimatedSprite("parts/t_001.png", 4, 3);
			count_counter.setWidth(count_counter.getWidth() * this.base_per);
			count_counter.setHeight(count_counter.getHeight() * this.base_per);
			// Each digit sits one scaled tile width to the right of the previous one.
			count_counter.setX(i * count_counter.getWidth());
			count_counter.setCurrentTileIndex(time[i]);
			count_counter.setTag(this.DF_TRANING_CLOCK + i);
			this.traning_layer.attachChild(count_counter);		
		}
		
		//訓練回数（初期表示 000）
		int lang_mode = Integer.parseInt(A_NenshoUtil.load_profile(this.g_activity, "language_mode", ""+A_PointSystem.get_language_mode(this.g_activity)));
		// Digit tiles for the counter; set_count rewrites all three.
		int[] count = new int[]{0,0,0};
		
		for(int i = 0; i < count.length; i++){
			AnimatedSprite count_counter = this.getBaseActivity().getResourceUtil().getAnimatedSprite("parts/t_004.png", 4, 3);
			count_counter.setWidth(count_counter.getWidth() * this.base_per);
			count_counter.setHeight(count_counter.getHeight() * this.base_per);
			// For language modes 0 and 3 an extra slot is reserved so a unit image can sit at the
			// right edge. With tile width w, slot i has x = camera_width - w*(4 - i), so digit 2
			// ends one width short of the edge.
			int akimasu = 0;
			if(lang_mode == 3 || lang_mode == 0){
				akimasu = 1;
			}
			
			count_counter.setX(MainActivity.camera_width - count_counter.getWidth() * (count.length + akimasu - i));
			// The bottom edge sits 4 base units above the text window, whose height the activity
			// supplies in pixels.
			count_counter.setY(MainActivity.camera_height - this.g_activity.g_text_window_height - count_counter.getHeight() - 4.0f * this.base_per);
			count_counter.setCurrentTileIndex(count[i]);
			count_counter.setTag(this.DF_TRANING_COUNT + i);
			this.traning_layer.attachChild(count_counter);
			
			// The first digit's top-left corner anchors the label that set_ato places above it.
			if(i == 0){
				//訓練回数 あと
				this.set_ato(count_counter.getX(),count_counter.getY());
			}
		}
			
		//訓練回数の単位表示（日本語・韓国語）
		if(lang_mode == 0){
			// Only Japanese (0) and Korean (3) get a unit image, right-aligned in the slot
			// reserved by akimasu; other modes get none.
			Sprite ato_text = this.getBaseActivity().getResourceUtil().getSprite("parts/t_003.png");
			ato_text.setWidth(ato_text.getWidth() * this.base_per);
			ato_text.setHeight(ato_text.getHeight() * this.base_per);
			ato_text.setX(MainActivity.camera_width - ato_text.getWidth());
			ato_text.setY(MainActivity.camera_height - this.g_activity.g_text_window_height - ato_text.getHeight() - 4 * this.base_per);
			this.traning_layer.attachChild(ato_text);
		}else if(lang_mode == 3){
			Sprite ato_text = this.getBaseActivity().getResourceUtil().getSprite("parts/kr_t_003.png");
			ato_text.setWidth(ato_text.getWidth() * this.base_per);
			ato_text.setHeight(ato_text.getHeight() * this.base_per);
			ato_text.setX(MainActivity.camera_width - ato_text.getWidth());
			ato_text.setY(MainActivity.camera_height - this.g_activity.g_text_window_height - ato_text.getHeight() - 4 * this.base_per);
			this.traning_layer.attachChild(ato_text);
		}
		
		// Index 0 shows tile 10 and set_medal_count never changes its tile; the five digits
		// follow. All six start fully transparent.
		int[] medal = new int[]{10, 0, 0, 0, 0, 0};

		for(int i = 0; i < medal.length; i++){
			AnimatedSprite count_counter = this.getBaseActivity().getResourceUtil().getAnimatedSprite("parts/t_010.png", 4, 3);
			count_counter.setWidth(count_counter.getWidth() * this.base_per);
			count_counter.setHeight(count_counter.getHeight() * this.base_per);
			// Laid out from the left edge, on the same bottom row as the counter.
			count_counter.setX(i * count_counter.getWidth());
			count_counter.setY(MainActivity.camera_height - this.g_activity.g_text_window_height - count_counter.getHeight() - 4.0f * this.base_per);
			count_counter.setCurrentTileIndex(medal[i]);
			count_counter.setTag(this.DF_TRANING_MEDAL_COUNT + i);
			count_counter.setAlpha(0.0f);
			this.traning_layer.attachChild(count_counter);		
		}
		
		//ズルしているよメッセージ
		this.set_zuru();
	}
	
	/**
	 * Only visibility changes; the digits and alphas under the layer keep their values.
	 */
	public void appear_traning(boolean flg){
		this.traning_layer.setVisible(flg);
	}
	
	//トレーニング あと
	private void set_ato(float posx, float posy){
		
		// The stored "language_mode" profile value is parsed as an int, with A_PointSystem's
		// language mode as the default; a non-numeric stored value throws NumberFormatException.
		// Mode 3 uses the Korean art, mode 0 the Japanese art, and any other value the English
		// art.
		int lang_mode = Integer.parseInt(A_NenshoUtil.load_profile(this.g_activity, "language_mode", ""+A_PointSystem.get_language_mode(this.g_activity)));
		String parts_name = "parts/t_005.png";
		if(lang_mode == 3){
			parts_name = "parts/kr_t_005.png";
		}else if(lang_mode != 0){
			parts_name = "parts/en_t_005.png";
		}
		
		Sprite ato_text = this.getBaseActivity().getResourceUtil().getSprite(parts_name);
		ato_text.setWidth(ato_text.getWidth() * this.base_per);
		ato_text.setHeight(ato_text.getHeight() * this.base_per);
		// Japanese and Korean labels line up with the first digit; the English label is
		// right-aligned to the screen instead.
		if(lang_mode == 0 || lang_mode == 3){
			ato_text.setX(posx);
		}else{
			ato_text.setX(MainActivity.camera_width - ato_text.getWidth());
		}
		// The label's bottom edge sits 4 base units above the given y.
		ato_text.setY(posy - ato_text.getHeight() - 4 * this.base_per);
		ato_text.setTag(this.DF_TRANING_ATO);
		this.traning_layer.attachChild(ato_text);
	}
	
	//ズルしているよ
	private void set_zuru(){
		int lang_mode = Integer.parseInt(A_NenshoUtil.load_profile(this.g_activity, "language_mode", ""+A_PointSystem.get_language_mode(this.g_activity)));
		String parts_name = "parts/t_008.png";
		if(lang_mode == 3){
			parts_name = "parts/kr_t_008.png";
		}else if(lang_mode != 0){
			parts_name = "parts/en_t_008.png";
		}
		
		Sprite zuru = this.getBaseActivity().getResourceUtil().getSprite(parts_name);
		zuru.setWidth(zuru.getWidth() * this.base_per);
		zuru.setHeight(zuru.getHeight() * this.base_per);
		// Centred on the screen and kept at alpha 0 until appear_zuru fades it.
		zuru.setX((MainActivity.camera_width - zuru.getWidth())* 0.5f);
		zuru.setY((MainActivity.camera_height - zuru.getHeight())* 0.5f);
		zuru.setTag(this.DF_TRANING_ZURU);
		zuru.setAlpha(0.0f);
		
		this.traning_layer.attachChild(zuru);	
	}
	
	public void appear_zuru(){
		Sprite zuru = (Sprite)this.traning_layer.getChildByTag(this.DF_TRANING_ZURU);
		
		this.g_zuru_flg = true;
		
		// The alpha jumps to 1 and then eases out to 0 over 1.5 s, so the message flashes and
		// disappears; the flag clears only when the fade ends. A second call during a fade
		// registers another modifier on the same sprite.
		zuru.registerEntityModifier(new AlphaModifier(1.5f,1.0f,0.0f, new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				g_zuru_flg = false;
			}
		},EaseExponentialInOut.getInstance()));		
	}
	
	public boolean is_appear_zuru(){
		return this.g_zuru_flg;
	}
	
	public void set_count(int count){
		
		// Negative values and values above 999 both display as 999.
		if(count > 999 || count < 0){
			count = 999;
		}
		
		int c0 = count / 100;
		int c1 = (count % 100) / 10;
		int c2 = count % 10;
		
		// Leading zeros are drawn with tile 10 instead of tile 0. For 45 the tiles are 10,4,5; for
		// 7 they are 10,10,7; for 0 they are 10,10,0.
		if(count < 100){
			c0 = 10;
		}
		
		if(count < 10){
			c1 = 10;
		}
		
		AnimatedSprite sprite_c0 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_COUNT);
		AnimatedSprite sprite_c1 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_COUNT + 1);
		AnimatedSprite sprite_c2 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_COUNT + 2);
		
		sprite_c0.setCurrentTileIndex(c0);
		sprite_c1.setCurrentTileIndex(c1);
		sprite_c2.setCurrentTileIndex(c2);
		
	}
	
	/**
	 * The input counts hundredths of a second: 6000 per minute and 100 per second. For 12345,
	 * minute=2, z_min=345, sec=3, msec=45, so the display reads 02 03 45. Tags +2 and +5 keep
	 * their separator tiles.
	 */
	public void set_timer(int clock){
		int minute = clock / 6000;
		int z_min = clock % 6000;
		int sec = z_min / 100;
		int msec = z_min % 100;
		
		AnimatedSprite sprite_c0_0 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_CLOCK + 0);
		AnimatedSprite sprite_c0_1 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_CLOCK + 1);
		AnimatedSprite sprite_c1_0 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_CLOCK + 3);
		AnimatedSprite sprite_c1_1 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_CLOCK + 4);
		AnimatedSprite sprite_c2_0 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_CLOCK + 6);
		AnimatedSprite sprite_c2_1 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_CLOCK + 7);
		
		sprite_c0_0.setCurrentTileIndex(minute / 10);
		sprite_c0_1.setCurrentTileIndex(minute % 10);
		sprite_c1_0.setCurrentTileIndex(sec / 10);
		sprite_c1_1.setCurrentTileIndex(sec % 10);
		sprite_c2_0.setCurrentTileIndex(msec / 10);
		sprite_c2_1.setCurrentTileIndex(msec % 10);
	}
	
	public void set_medal_count(int count){
		
		// Nothing changes unless the stored boolean "AU_PASSPORT" is true; otherwise the medal
		// sprites stay at alpha 0.
		if(A_Data.loadBooleanData(this.g_activity, "AU_PASSPORT", false) == false){
			return;	
		}
		
		// The value is clamped to 0..99999, and it shows with leading zero tiles, unlike
		// set_count. For 1234 the tiles are 0,1,2,3,4.
		if(count < 0){
			count = 0;
		}
		if(count >= 100000){
			count = 99999;
		}
		
		int c0 = count / 10000;
		int c1 = (count % 10000) / 1000;
		int c2 = (count % 1000) / 100;
		int c3 = (count % 100) / 10;
		int c4 = count % 10;
		
		AnimatedSprite sprite_label = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_MEDAL_COUNT);
		AnimatedSprite sprite_c0 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_MEDAL_COUNT + 1);
		AnimatedSprite sprite_c1 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_MEDAL_COUNT + 2);
		AnimatedSprite sprite_c2 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_MEDAL_COUNT + 3);
		AnimatedSprite sprite_c3 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_MEDAL_COUNT + 4);
		AnimatedSprite sprite_c4 = (AnimatedSprite)this.traning_layer.getChildByTag(this.DF_TRANING_MEDAL_COUNT + 5);
		
		sprite_c0.setCurrentTileIndex(c0);
		sprite_c1.setCurrentTileIndex(c1);
		sprite_c2.setCurrentTileIndex(c2);
		sprite_c3.setCurrentTileIndex(c3);
		sprite_c4.setCurrentTileIndex(c4);
		
		// The sprites are raised to full alpha only in free mode. Nothing here or in free_mode
		// lowers them again, so once shown they stay visible.
		if(this.free_mode_flg == true){

			if(sprite_label.getAlpha() == 0.0f){
				sprite_label.setAlpha(1.0f);
			}
			
			if(sprite_c0.getAlpha() == 0.0f){
				sprite_c0.setAlpha(1.0f);
			}

			if(sprite_c1.getAlpha() == 0.0f){
				sprite_c1.setAlpha(1.0f);
			}

			if(sprite_c2.getAlpha() == 0.0f){
				sprite_c2.setAlpha(1.0f);
			}

			if(sprite_c3.getAlpha() == 0.0f){
				sprite_c3.setAlpha(1.0f);
			}

			if(sprite_c4.getAlpha() == 0.0f){
				sprite_c4.setAlpha(1.0f);
			}
		}
	}
	
	//・フロントエンドレイヤー（画面がぼける、暗くなるなど）
	public void frontend_change(final int color,float second, float from, final float to, final boolean fade)
	{

		// The frontend is found on the scene itself, not in a layer.
		final AnimatedSprite sprite = (AnimatedSprite)this.getChildByTag(DF_FRONTEND);

		// With zero duration the tile and alpha change at once, and nothing is broadcast even when
		// fade is true.
		if(second == 0){
			sprite.setCurrentTileIndex(color);
			sprite.setAlpha(from);
		}else{

			// A requested start of 0 is replaced by the current alpha when the overlay is already
			// showing, so it does not flash clear. At alpha 0.8, (c, 1, 0, 0, true) fades 0.8 to
			// 0.
			if(from == 0.0f){
				if(sprite.getAlpha() > 0){
					from = sprite.getAlpha();
				}
			}

			// The colour tile is set when the fade starts, not when it is registered.
			sprite.registerEntityModifier(new AlphaModifier(second,from,to, new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					sprite.setCurrentTileIndex(color);
				}			
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					// Only fades flagged as fade advance the scenario; other fades run alongside
					// the next commands.
					if(fade){
						//fade指定時は次のコマンドを実行
						next_scenario_send();
					}
				}
			}));		
		}
	}
	
	//・背景レイヤー
	public void set_background(final String path,final ArrayList<String> style,final int vx,final int vy, final boolean animate){
		
		// Detaching and attaching children happen on the update thread, and the scenario advances
		// only after the swap.
		this.getBaseActivity().runOnUpdateThread(new Runnable() {
		    @Override
		    public void run() {
				AnimatedSprite background = (AnimatedSprite)back_layer.getChildByTag(DF_BACKGROUND);
				
				if(background != null){
					background.detachSelf();
				}
				
				background = getBaseActivity().getResourceUtil().getAnimatedSprite(path, vx, vy);
				// With no style, set_per cover-fits the image to 640x1136 and centres it. With a
				// style, entries 0 and 1 give the size in base units and the image stays at 0,0.
				if(style == null){
					set_per(background, 640.0f, 1136.0f);
				}else{
					background.setWidth(Float.parseFloat(style.get(0)) * base_per);
					background.setHeight(Float.parseFloat(style.get(1)) * base_per);
				}

				// Both branches set tile 0 and the tag and then attach. Attaching comes first
				// because startBackgroundAnimating finds the image by tag; it then loops tiles 0
				// and 1 every 500 ms.
				if(animate){
					//アニメーション指示があれば、アニメーションで
					background.setCurrentTileIndex(0);
					background.setTag(DF_BACKGROUND);
					back_layer.attachChild(background);
					startBackgroundAnimating(new long[]{500,500},0,1);
				}else{
					background.setCurrentTileIndex(0);
					background.setTag(DF_BACKGROUND);
					back_layer.attachChild(background);
				}
				next_scenario_send();
		    }
		});
	}
	
	/**
	 * Cover fit: per is the larger of target/size on each axis, then base_per is applied and the
	 * result is centred. A 320x600 image gets per 2.0 and becomes 640x1200; at base_per 1 on a
	 * 640x1136 screen, y is -32 and the overflow is cut equally from top and bottom.
	 */
	private void set_per(Sprite sprite, float target_width,float target_height){
		float width = sprite.getWidth();
		float height = sprite.getHeight();
		
		float x_per = target_width / width;
		float y_per = target_height / height;
		//大きい方の比率に合わせる
		float per = x_per > y_per ? x_per : y_per;
		sprite.setWidth(sprite.getWidth() * per * this.base_per);
		sprite.setHeight(sprite.getHeight() * per * this.base_per);
		
		sprite.setX((MainActivity.camera_width - sprite.getWidth())* 0.5f);
		sprite.setY((MainActivity.camera_height - sprite.getHeight())* 0.5f);				
	}
	
	/**
	 * A running animation is left alone rather than restarted.
	 */
	private void startBackgroundAnimating(long[] time, int start_index, int end_index){
		AnimatedSprite background = (AnimatedSprite)back_layer.getChildByTag(DF_BACKGROUND);
		if(background != null && background.isAnimationRunning() == false){
			background.animate(time,start_index,end_index,true);	
		}
	}
	
	//アニメーション停止（0に戻す）
	public void stop_background(){
		// This runs on the caller's thread and expects a background to be attached; it returns the
		// background to tile 0 and advances.
		AnimatedSprite background = (AnimatedSprite)back_layer.getChildByTag(DF_BACKGROUND);
		background.stopAnimation();
		background.setCurrentTileIndex(0);
		next_scenario_send();
	}
	
	//・背景２レイヤー
	public void set_background_second(final String path, final ArrayList<String>style, final boolean front,final int vx,final int vy,final boolean animate){
		this.getBaseActivity().runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {
				 
					// The front flag chooses the layer in front of or behind the character. Only
					// the chosen layer is searched for an old image to detach.
					Sprite sprite = back_second_layer;
					if(front == true){
						sprite = back_second_layer_front;
					}
					AnimatedSprite background = (AnimatedSprite) sprite.getChildByTag(DF_BACKGROUND_SECOND);
					if(background != null){
						background.detachSelf();
					}
					
					background = getBaseActivity().getResourceUtil().getAnimatedSprite(path, vx, vy);
					// A style list is required here; entries 0 and 1 give the size in base units,
					// and the position stays at 0,0.
					background.setWidth(Float.parseFloat(style.get(0)) * base_per);
					background.setHeight(Float.parseFloat(style.get(1)) * base_per);
					background.setTag(DF_BACKGROUND_SECOND);	
					sprite.attachChild(background);
					
					if(animate){
						//アニメーション指示があれば、アニメーションで
						startBackgroundSecondAnimating(new long[]{500,500},0,1);
					}
					next_scenario_send();
			 }
		});
	}
	
	/**
	 * The behind-character layer is searched first, then the front one.
	 */
	private void startBackgroundSecondAnimating(long[] time, int start_index,int end_index){
		AnimatedSprite background = (AnimatedSprite)back_second_layer.getChildByTag(DF_BACKGROUND_SECOND);
		if(background == null){
			background = (AnimatedSprite)back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND);
		}
		if(background != null && background.isAnimationRunning() == false){
			background.animate(time,start_index,end_index,true);	
		}
	}
	
	//アニメーションエフェクト画像を削除
	public void stop_background_second(){
		this.getBaseActivity().runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {			
					AnimatedSprite background = (AnimatedSprite)back_second_layer.getChildByTag(DF_BACKGROUND_SECOND);
					if(background == null){
						background = (AnimatedSprite)back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND);
					}
					
					if(background != null){
						background.stopAnimation();
						// Detaching the image also takes along anything attached under it, such as
						// the overlay added by set_squat_effect.
						background.detachSelf();
						
						Sprite back_second_effect = (Sprite)back_second_layer.getChildByTag(DF_BACKGROUND_SECOND_EFFECT);
						if(back_second_effect == null){
							back_second_effect = (Sprite)back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND_EFFECT);
						}
						
						if(back_second_effect != null){
							back_second_effect.detachSelf();
						}
					}
					
					// The scenario advances whether or not an image was found.
					next_scenario_send();
			 }
		});
	}
	
	//・イベントレイヤー
	public void set_event(final String path,final ArrayList<String>style){
				
		// Replaces the event image. Unlike set_background it does not broadcast next_scenario, so
		// the scenario does not wait on it.
		this.getBaseActivity().runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {
				 	Sprite event = (Sprite)event_layer.getChildByTag(DF_EVENT);
					if(event != null){
						event.detachSelf();	
					}
		    	  
					event = getBaseActivity().getResourceUtil().getSprite(path);
					
					// Entries 0 and 1 give the size and entry 3 the y offset, all in base units;
					// without a style the image is cover-fit and centred.
					if(style != null){

						float ori_width = Float.parseFloat(style.get(0));
						float ori_height = Float.parseFloat(style.get(1));
						event.setWidth(base_per * ori_width);
						event.setHeight(base_per * ori_height);
						//■移動距離■	
						float y = Float.parseFloat(style.get(3));
						
						y = base_per * y;
						event.setY(y);
						
						if(ori_height > 1136.0f){
							float per = 640.0f / ori_width;
							float posx = (640.0f - ori_width * per)* 0.5f;
							event.setX(posx);
						}
					}else{
						set_per(event, 640.0f, 1136.0f);
					}
					event.setTag(DF_EVENT);
					event_layer.attachChild(event);		
			 }
		});
	}

	//・イベントレイヤー
	public void remove_event(){
		// Removes the event image without advancing the scenario.
		this.getBaseActivity().runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {
				 	Sprite event = (Sprite)event_layer.getChildByTag(DF_EVENT);
					if(event != null){
						event.detachSelf();	
					}
			 }
		});
	}
	
	//イベントの移動
	public void move_iImg(Map dc){
		// vx and vy are base-unit offsets, and time is in milliseconds with a default of 1000,
		// turned into seconds for the modifier.
		float vx = A_Plist.getFloat(dc, "vx", 0) * this.base_per;
		float vy = A_Plist.getFloat(dc, "vy", 0) * this.base_per;
		float time = A_Plist.getFloat(dc, "time", 1000) * 0.001f;
		
		Sprite sprite = (Sprite)this.event_layer.getChildByTag(DF_EVENT);
		// A relative move, so repeated calls add up. It expects an event image to exist, and it
		// sends "wait_end" rather than "next_scenario" when done.
		sprite.registerEntityModifier(new MoveByModifier(time, vx, vy, new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				wait_end_send();
			}
		}));
	}
	
	
	
	//立ち絵の枠決定
	public void set_chara_frame(ArrayList<String> body_style,String bodypath,ArrayList<String> eyebrow_style,String eye_brow_path,ArrayList<String> eye_style,String eye_path,ArrayList<String> cheek_style,String cheek_path,ArrayList<String> mouth_style,String mouth_path){
		
		// Reset right away on the calling thread, so the startEyeAnimating(0) queued below always
		// applies.
		g_eye_mode = -1;
		
		this.getBaseActivity().runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {
					Sprite sprite = (Sprite)chara_body_layer.getChildByTag(DF_CHARA_BODY);
					AnimatedSprite an_sprite;
					
					if(sprite != null){
						sprite.detachSelf();	
					}
									
					// Each style list needs four numeric entries: width, height, x, y in base
					// units. Paths are resolved under "chara/".
					sprite = set_sprite(body_style, "chara/" + bodypath);
					sprite.setTag(DF_CHARA_BODY);
					chara_body_layer.attachChild(sprite);
					
					an_sprite = (AnimatedSprite)chara_eyebrow_layer.getChildByTag(DF_CHARA_EYEBROW);
					if(an_sprite != null){
						an_sprite.detachSelf();	
					}	
					// Tile grids per part: eyebrow 4x2, eye 4x4, cheek 3x1, mouth 4x2. The tile
					// indices used by the setters must fit these grids.
					an_sprite = set_animated_sprite(eyebrow_style, "chara/" + eye_brow_path,4,2);
					an_sprite.setTag(DF_CHARA_EYEBROW);
					chara_eyebrow_layer.attachChild(an_sprite);
					
					an_sprite = (AnimatedSprite)chara_eye_layer.getChildByTag(DF_CHARA_EYE);
					if(an_sprite != null){
						// The eye animation is stopped before the old sprite is detached.
						an_sprite.stopAnimation();
						an_sprite.detachSelf();	
					}
					an_sprite = set_animated_sprite(eye_style, "chara/" + eye_path,4,4);
					an_sprite.setTag(DF_CHARA_EYE);
					chara_eye_layer.attachChild(an_sprite);
					// Called after attaching, because it finds the eye sprite by tag.
					startEyeAnimating(0);
					
					an_sprite = (AnimatedSprite)chara_cheek_layer.getChildByTag(DF_CHARA_CHEEK);
					if(an_sprite != null){
						an_sprite.detachSelf();	
					}
					an_sprite = set_animated_sprite(cheek_style, "chara/" + cheek_path,3,1);
					an_sprite.setTag(DF_CHARA_CHEEK);
					chara_cheek_layer.attachChild(an_sprite);
					
					an_sprite = (AnimatedSprite)chara_mouth_layer.getChildByTag(DF_CHARA_MOUTH);
					if(an_sprite != null){
						an_sprite.detachSelf();	
					}
					an_sprite = set_animated_sprite(mouth_style, "chara/" + mouth_path,4,2);
					an_sprite.setTag(DF_CHARA_MOUTH);
					chara_mouth_layer.attachChild(an_sprite);					
					next_scenario_send();
			 }
		});
	}
	
	//立ち絵の削除
	public void remove_chara(){
		this.getBaseActivity().runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {
					// All parts are looked up first, and then stop_eye and stop_mouth run while
					// the sprites are still attached, since both find them by tag. A DF_ITEM
					// sprite is not removed here.
					AnimatedSprite chara_mouth = (AnimatedSprite)chara_mouth_layer.getChildByTag(DF_CHARA_MOUTH);
					AnimatedSprite chara_cheek = (AnimatedSprite)chara_cheek_layer.getChildByTag(DF_CHARA_CHEEK);
					AnimatedSprite chara_eye = (AnimatedSprite)chara_eye_layer.getChildByTag(DF_CHARA_EYE);
					AnimatedSprite chara_eyebrow = (AnimatedSprite)chara_eyebrow_layer.getChildByTag(DF_CHARA_EYEBROW);
					Sprite chara_body  = (Sprite)chara_body_layer.getChildByTag(DF_CHARA_BODY);
					
					stop_eye();
					stop_mouth();
					
					if(chara_mouth != null){
						chara_mouth.detachSelf();
					}

					if(chara_body != null){			
						chara_body.detachSelf();
					}	
					
					if(chara_eyebrow != null){
						chara_eyebrow.detachSelf();
					}
					
					if(chara_eye != null){
						chara_eye.detachSelf();
					}

					if(chara_cheek != null){
						chara_cheek.detachSelf();
					}

					next_scenario_send();
			 }
		});
	}
	
	//立ち絵のサイズ・位置を取得
	private ArrayList<String> get_size(Sprite sprite){
		// Returns width, height, x and y as strings, in the order set_sprite reads them; these are
		// the sprite's current pixel values, or null for a null sprite.
		ArrayList<String> style = null;
		
		if(sprite == null){
			style = null;
		}else{
			style = new ArrayList<String>();
			style.add(sprite.getWidth() + "");
			style.add(sprite.getHeight() + "");
			style.add(sprite.getX() + "");
			style.add(sprite.getY() + "");
		}
		
		return style;
	}
	
	private Sprite set_sprite(ArrayList<String> style, String path){
		return set_sprite(style, path, this.base_per);
	}
	
	/**
	 * The style values are multiplied by base_per. The blend function GL_ONE,
	 * GL_ONE_MINUS_SRC_ALPHA suits textures whose colour is already multiplied by alpha.
	 */
	private Sprite set_sprite(ArrayList<String> style, String path, float base_per){
		Sprite sprite = this.getBaseActivity().getResourceUtil().getSprite(path);
		sprite.setBlendingEnabled(true);
		sprite.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);		
		
		sprite.setWidth(Float.parseFloat(style.get(0)) * base_per);
		sprite.setHeight(Float.parseFloat(style.get(1)) * base_per);
		sprite.setX(Float.parseFloat(style.get(2)) * base_per);
		sprite.setY(Float.parseFloat(style.get(3)) * base_per);
		return sprite;
	}
	
	private AnimatedSprite set_animated_sprite(ArrayList<String> style, String path,int vx,int vy){
		return set_animated_sprite(style, path, vx, vy,this.base_per);		
	}

	
	/**
	 * Same layout and blending as set_sprite, but for an image cut into a vx by vy tile grid.
	 */
	private AnimatedSprite set_animated_sprite(ArrayList<String> style, String path,int vx,int vy, float base_per){
		AnimatedSprite sprite = this.getBaseActivity().getResourceUtil().getAnimatedSprite(path, vx, vy);
		sprite.setBlendingEnabled(true);
		sprite.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);	
		
		sprite.setWidth(Float.parseFloat(style.get(0)) * base_per);
		sprite.setHeight(Float.parseFloat(style.get(1)) * base_per);
		sprite.setX(Float.parseFloat(style.get(2)) * base_per);
		sprite.setY(Float.parseFloat(style.get(3)) * base_per);
		return sprite;		
	}
	
	//立ち絵
	public void set_eyebrow(int eyebrow){
		// Does nothing if no character is loaded.
		AnimatedSprite sprite = (AnimatedSprite)this.chara_eyebrow_layer.getChildByTag(DF_CHARA_EYEBROW);
		if(sprite != null){
			sprite.setCurrentTileIndex(eyebrow);
		}
	}
	//立ち絵
	public void set_cheek(int cheek){
		AnimatedSprite sprite = (AnimatedSprite)this.chara_cheek_layer.getChildByTag(DF_CHARA_CHEEK);
		if(sprite != null){
			sprite.setCurrentTileIndex(cheek);
		}
	}
	
	public void startEyeAnimating(int default_eye){

		// The default is stored even when the early return below skips the rest, so
		// get_default_eye reports the latest request.
		this.g_default_eye = default_eye;
		final AnimatedSprite sprite = (AnimatedSprite)this.chara_eye_layer.getChildByTag(DF_CHARA_EYE);
		
		// Asking again for the current mode does nothing, so a running blink is not restarted.
		// stop_eye does not reset g_eye_mode, so a later call with the same value is skipped too.
		if(this.g_eye_mode == default_eye){
			return;
		}
		this.g_eye_mode = default_eye;
		
		if(sprite != null){
			sprite.stopAnimation();
			sprite.setCurrentTileIndex(default_eye);
			
			// Only bases 0, 5 and 8 blink; any other value just shows that tile.
			if(default_eye == 0 || default_eye == 5 || default_eye == 8){
			
				// For base 5 the frames are 5,6,7,6,5,7,5,7,5, paired with eye_duration. The fifth
				// frame is held for 2 s and the last for 4 s.
				int[] frame = new int[]{default_eye + 0,default_eye + 1,default_eye + 2,default_eye + 1,default_eye + 0,default_eye + 2,default_eye + 0,default_eye + 2,default_eye + 0};
				
				sprite.animate(this.eye_duration, frame);
			}
		}
	}
	
	public int get_default_eye(){
		return g_default_eye;
	}
	
	/**
	 * Stops on whatever frame is showing.
	 */
	public void stop_eye(){
		final AnimatedSprite sprite = (AnimatedSprite)this.chara_eye_layer.getChildByTag(DF_CHARA_EYE);
		if(sprite != null){
			sprite.stopAnimation();
		}
	}
	
	public void set_default_mouth(int default_mouth){
		// stop_mouth puts the new default frame on screen at once.
		g_default_mouth = default_mouth;
		this.stop_mouth();
	}
	
	public int get_default_mouth(){
		return this.g_default_mouth;
	}
	
	public void startMouthAnimating(){
		final AnimatedSprite sprite = (AnimatedSprite)this.chara_mouth_layer.getChildByTag(DF_CHARA_MOUTH);
		// Plays once, open then closed, and is skipped while any mouth animation is running.
		if(sprite != null && sprite.isAnimationRunning() == false){
			sprite.setCurrentTileIndex(g_default_mouth);
			int[] frame = new int[]{this.g_default_mouth + 1, this.g_default_mouth + 0};
			sprite.animate(this.mouth_duration, frame, false);	
		}
	}
	
	public void startMouthAnimatingLoop(){
		final AnimatedSprite sprite = (AnimatedSprite)this.chara_mouth_layer.getChildByTag(DF_CHARA_MOUTH);
		// Same two frames, but looping until stop_mouth is called.
		if(sprite != null && sprite.isAnimationRunning() == false){
			sprite.setCurrentTileIndex(g_default_mouth);
			int[] frame = new int[]{this.g_default_mouth + 1, this.g_default_mouth + 0};
			sprite.animate(this.mouth_duration, frame, true);	
		}
	}

	public void stop_mouth(){
		final AnimatedSprite sprite = (AnimatedSprite)this.chara_mouth_layer.getChildByTag(DF_CHARA_MOUTH);
		if(sprite != null){
			sprite.stopAnimation();
			sprite.setCurrentTileIndex(g_default_mouth);
		}
	}
	
	public void push_zoom(){
		//立ち絵のエフェクト
		this.chara_layer.setScaleCenter(this.chara_layer.getWidth() * 0.5f, this.chara_layer.getHeight() * 0.5f);
		// Scales the character to 1.6x for 0.25 s and then back, while the background and the
		// transparent copy go only to 1.2x, all scaled about each layer's centre.
		this.chara_layer.registerEntityModifier(new ScaleModifier(0.25f,1.0f,1.6f,new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				chara_layer.registerEntityModifier(new ScaleModifier(0.25f,1.6f,1.0f));			
			}
		}));
		
		this.back_layer.setScaleCenter(this.back_layer.getWidth() * 0.5f, this.back_layer.getHeight() * 0.5f);
		this.back_layer.registerEntityModifier(new ScaleModifier(0.25f,1.0f,1.2f,new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				back_layer.registerEntityModifier(new ScaleModifier(0.25f,1.2f,1.0f));			
			}
		}));
		
		this.transparent_layer.setScaleCenter(this.transparent_layer.getWidth() * 0.5f, this.transparent_layer.getHeight() * 0.5f);
		this.transparent_layer.registerEntityModifier(new ScaleModifier(0.25f,1.0f,1.2f,new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				transparent_layer.registerEntityModifier(new ScaleModifier(0.25f,1.2f,1.0f));
			}
		}));
	}
	
	public void push_udetate_zoom(final boolean effect_mode){
		//キャラ上半身ズームイン
		this.chara_layer.setScaleCenter(this.chara_layer.getWidth() * 0.5f, this.chara_layer.getHeight() * 0.2f);
		this.chara_layer.registerEntityModifier(new ScaleModifier(0.25f,1.0f,1.6f,new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

				// Without effect_mode the zoom simply returns to 1.0.
				if(effect_mode == false){		
					chara_layer.registerEntityModifier(new ScaleModifier(0.25f,1.6f,1.0f));
				}else{
					// In effect mode the HUD is hidden and the frontend fades to tile 1 over 2 s,
					// while the character rises 200 base units and scales to 3.2x. Both snap back
					// in 0.1 s, but the frontend stays at full alpha.
					appear_traning(false);
					frontend_change(1, 2.0f, 0.0f, 1.0f, false);
					chara_layer.registerEntityModifier(new MoveByModifier(2.0f, 0.0f , -200.0f * base_per));
					chara_layer.registerEntityModifier(new ScaleModifier(2.0f,1.6f,3.2f,new IEntityModifier.IEntityModifierListener(){
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}			
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							chara_layer.registerEntityModifier(new ScaleModifier(0.1f,3.2f,1.0f));
							chara_layer.registerEntityModifier(new MoveByModifier(0.1f, 0.0f , 200.0f * base_per));
						}
					}));
				}
			}
		}));
	}

	
	public void push_squat(final boolean sync, final boolean push_mode){
		Sprite sprite = (Sprite)this.back_second_layer.getChildByTag(DF_BACKGROUND_SECOND);
		if(sprite == null){
			sprite = (Sprite)this.back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND);
		}
		
		// Uses the height of the second background, taken from the behind layer or else the front
		// one; one must exist. For a 1500-pixel image on a 1136 screen, move_height is -364.
		float move_height = MainActivity.camera_height - sprite.getHeight();
		// With sync the character moves 0.7 of the distance, matching the second background
		// layers; the first background moves 0.5, which gives depth. push_mode chains squat_back
		// after 0.5 s.
		this.chara_layer.registerEntityModifier(new MoveYModifier(0.5f,0,(sync ? 0.7f:1.0f) * move_height,new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				if(push_mode){
					squat_back(sync);
				}
			}
		}));
		this.back_layer.registerEntityModifier(new MoveYModifier(0.5f,0 ,move_height * 0.5f));
		this.back_second_layer.registerEntityModifier(new MoveYModifier(0.5f,0 ,move_height * 0.7f));
		this.back_second_layer_front.registerEntityModifier(new MoveYModifier(0.5f,0 ,0.7f * move_height));

	}
	
	public void squat_back(boolean sync){
		Sprite sprite = (Sprite)this.back_second_layer.getChildByTag(DF_BACKGROUND_SECOND);
		if(sprite == null){
			sprite = (Sprite)this.back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND);
		}
		
		float move_height = MainActivity.camera_height - sprite.getHeight();
		// Returns each layer from the offset push_squat gave it to 0 in 0.2 s; the sync flag must
		// match the one used going down.
		this.chara_layer.registerEntityModifier(new MoveYModifier(0.2f, (sync ? 0.7f:1.0f) * move_height ,0));
		this.back_layer.registerEntityModifier(new MoveYModifier(0.2f, 0.5f * move_height ,0));
		this.back_second_layer.registerEntityModifier(new MoveYModifier(0.2f, move_height * 0.7f ,0));
		this.back_second_layer_front.registerEntityModifier(new MoveYModifier(0.2f, 0.7f * move_height ,0));
	}
	
	public void squat_init(){
		// Snaps every squat layer back to 0,0 at once.
		this.chara_layer.setX(0);
		this.chara_layer.setY(0);
		this.back_layer.setX(0);
		this.back_layer.setY(0);
		this.back_second_layer.setX(0);
		this.back_second_layer.setY(0);
		this.back_second_layer_front.setX(0);
		this.back_second_layer_front.setY(0);
	}
	public void set_squat_effect(){
		Sprite sprite = (Sprite)this.back_second_layer.getChildByTag(DF_BACKGROUND_SECOND);
		if(sprite == null){
			sprite = (Sprite)this.back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND);
		}
		
		// The overlay copies the second background's size and position and is attached as its
		// child.
		Sprite effect = this.getBaseActivity().getResourceUtil().getSprite("bg/bg_014_1_c.png");
		effect.setWidth(sprite.getWidth());
		effect.setHeight(sprite.getHeight());
		effect.setX(sprite.getX());
		effect.setY(sprite.getY());
		effect.setTag(DF_BACKGROUND_SECOND_EFFECT);
		effect.setAlpha(0.0f);
		// Additive blending makes the overlay brighten what is under it as it fades in over 10 s.
		effect.setBlendFunction(GLES20.GL_BLEND_SRC_ALPHA, GLES20.GL_ONE);
		sprite.attachChild(effect);
		effect.registerEntityModifier(new AlphaModifier(10.0f,0.0f,1.0f));
	}
	
	public void push_haikin(boolean back_flg){
		// The flag stays true until push_haikin_back finishes; with back_flg false it stays set
		// until that method is called.
		this.g_haikin_now = true;
		
		Sprite sprite = (Sprite)this.chara_body_layer.getChildByTag(DF_CHARA_BODY);
		
		// Uses the body sprite's height, so a character must be loaded. The character rises from
		// move_height to 0 in 0.5 s, and the background moves 0.9 as far.
		float move_height = MainActivity.camera_height - sprite.getHeight();
		this.chara_layer.registerEntityModifier(new MoveYModifier(0.5f, move_height ,0,new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				if(back_flg){
					push_haikin_back();
				}
			}
		}));
		this.back_layer.registerEntityModifier(new MoveYModifier(0.5f, 0.9f * move_height ,0));
		
	}
	
	public void push_haikin_back(){

		Sprite sprite = (Sprite)this.chara_body_layer.getChildByTag(DF_CHARA_BODY);
		float move_height = MainActivity.camera_height - sprite.getHeight();
		// The reverse move takes 0.2 s, and the busy flag clears only when it completes.
		this.chara_layer.registerEntityModifier(new MoveYModifier(0.2f, 0 ,move_height,new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				g_haikin_now = false;
			}
		}));
		this.back_layer.registerEntityModifier(new MoveYModifier(0.2f, 0 ,0.9f * move_height));
		
	}
	
	public boolean not_ready_hakin(){
		// True while a push_haikin cycle is still running.
		return this.g_haikin_now;
	}
	
	public void haikin_end(){
		
		Sprite sprite = (Sprite)this.chara_body_layer.getChildByTag(DF_CHARA_BODY);
		float move_height = MainActivity.camera_height - sprite.getHeight();
		// The same rise as push_haikin but in 0.2 s; it leaves g_haikin_now unchanged.
		this.chara_layer.registerEntityModifier(new MoveYModifier(0.2f,move_height,0,new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

			}
		}));
		
		this.back_layer.registerEntityModifier(new MoveYModifier(0.2f, 0.9f * move_height , 0));
	}
	
	public void set_item(final String path){
		
		this.getBaseActivity().runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {
					// The item copies the body sprite's size and position, so a body must be
					// loaded. It is attached to chara_layer after the part layers, so it draws
					// above them.
					Sprite item = (Sprite)chara_layer.getChildByTag(DF_ITEM);
					Sprite sprite = (Sprite)chara_body_layer.getChildByTag(DF_CHARA_BODY);
						if(item != null){
							item.detachSelf();	
						}
										
						item = getBaseActivity().getResourceUtil().getSprite("chara/" + path);
						item.setWidth(sprite.getWidth());
						item.setHeight(sprite.getHeight());
						item.setX(sprite.getX());
						item.setY(sprite.getY());
						item.setTag(DF_ITEM);
						chara_layer.attachChild(item);					
						next_scenario_send();
			 }
		});
	}
	
	public void remove_item(){
		// Removes the item and advances the scenario.
		this.remove_item(true);
	}
	
	public void remove_item(final boolean flg){
		this.getBaseActivity().runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {
					Sprite item = (Sprite)chara_layer.getChildByTag(DF_ITEM);
						if(item != null){
							item.detachSelf();	
						}
										
						// flg decides whether the scenario advances after removal.
						if(flg){
							next_scenario_send();
						}
			 }
		});
	}
	
	public void set_icutin(final String path){
		
		this.getBaseActivity().runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {
					Sprite event = (Sprite)event_layer.getChildByTag(DF_EVENT);
					if(event != null){
						event.detachSelf();	
					}
									
					event = getBaseActivity().getResourceUtil().getSprite(""+path);
					float width = event.getWidth();
					float height = event.getHeight();
					// The size is read before scaling and multiplied by base_per. The image is
					// centred horizontally, and vertically within the height left after a band of
					// 0.3656 times the camera width is taken off. On a 640x1136 camera with
					// base_per 1 and a 400-high image, y is (1136 - 234 - 400)/2, about 251.
					float posx = (MainActivity.camera_width - width * base_per) * 0.5f;
					float posy = (MainActivity.camera_height - (0.3656f * MainActivity.camera_width) - height * base_per) * 0.5f;
					
					event.setWidth(event.getWidth() * base_per);
					event.setHeight(event.getHeight() * base_per);
					event.setX(posx);
					event.setY(posy);
					event.setTag(DF_EVENT);
					event.setAlpha(0.0f);
					event_layer.attachChild(event);
					// Fades in over 0.5 s, and the scenario advances only after the fade.
					event.registerEntityModifier(new AlphaModifier(0.5f,0.0f,1.0f,new IEntityModifier.IEntityModifierListener(){
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}			
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							next_scenario_send();
						}
						}));
			 }
		});
	}
	
	public void remove_icutin(){
		// Fades the image out and advances the scenario.
		this.remove_icutin(true);
	}
	
	public void remove_icutin(final boolean flg){
		this.getBaseActivity().runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {
					final Sprite event = (Sprite)event_layer.getChildByTag(DF_EVENT);
					// With no image present, nothing is broadcast even when flg is true.
					if(event != null){
						
						event.registerEntityModifier(new AlphaModifier(0.5f,1.0f,0.0f,new IEntityModifier.IEntityModifierListener(){
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}			
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								event.detachSelf();	
								if(flg){
									next_scenario_send();
								}
							}
							}));
					}
			 }
		});	
	}
	
	
	public void transparent(final boolean flg){
		this.getBaseActivity().runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {
					Sprite background = (Sprite)back_layer.getChildByTag(DF_BACKGROUND);
					Sprite transpare = (Sprite)transparent_layer.getChildByTag(DF_TRANSPARE);
	
					if(transpare != null){
						transpare.detachSelf();
					}
		
					if(flg){
						// With flg true, a background must exist. Its texture region is
						// deep-copied into a new sprite at the same size and position, drawn at
						// half alpha with additive blending.
						transpare = new Sprite(0,0,background.getTextureRegion().deepCopy(),g_activity.getVertexBufferObjectManager());
						transpare.setX(background.getX());
						transpare.setY(background.getY());
						transpare.setWidth(background.getWidth());
						transpare.setHeight(background.getHeight());
						transpare.setTag(DF_TRANSPARE);
						
						transpare.setAlpha(0.5f);
						transpare.setBlendFunction(GLES20.GL_BLEND_SRC_ALPHA, GLES20.GL_ONE);
						transparent_layer.attachChild(transpare);
					}
			 }
		});
	}
	
	public void s_staff_roll(Map dc){
		// Dims the screen with frontend tile 0 to 0.8 over 1 s, without advancing.
		frontend_change(0, 1.0f, 0.0f, 0.8f, false);
		
		//リソース定義
		final ArrayList<String> filename = A_Plist.getArray(dc, "staff");
		// time and delay both read the "time" key, with a default of 4 seconds.
		final float time = A_Plist.getFloat(dc, "time", 4.0f);
		float delay = A_Plist.getFloat(dc, "time", 4.0f);
		final boolean completion = A_Plist.getString(dc, "completion", "1").equals("1");

		// Entries 0 to size-2 scroll one per timer tick, and the last entry goes to
		// add_creative_freaks. With 5 files max_count is 3: ticks 1 to 4 scroll entries 0 to 3,
		// and tick 5 hands over entry 4.
		final int max_count = filename.size() - 2;
		
		AnimatedSprite front_layer = (AnimatedSprite)this.getChildByTag(DF_FRONTEND);
		
		Sprite sprite;
		for(int i=0;i<filename.size();i++){
			sprite = this.getBaseActivity().getResourceUtil().getSprite("staffroll/" + filename.get(i) + ".png");
			// Scaling about the top-left corner keeps x and y as the scaled sprite's corner, so
			// the centring uses getWidthScaled.
			sprite.setScaleCenter(0, 0);
			sprite.setScale(this.base_per);
			sprite.setX((MainActivity.camera_width - sprite.getWidthScaled())/2.0f);
			sprite.setY(MainActivity.camera_height);
			sprite.setTag(this.DF_STAFFROLL + i);
			front_layer.attachChild(sprite);
		}

		// A repeating timer fires every delay seconds and removes itself once the last entry has
		// been handed over.
		TimerHandler timer = new TimerHandler(delay, true, new ITimerCallback()
		{
			int count = 0;
			
		    public void onTimePassed(final TimerHandler pTimerHandler){

		    	if(this.count > max_count){
		    		StoryScene.this.unregisterUpdateHandler(pTimerHandler);
		    		StoryScene.this.add_creative_freaks(this.count, time, delay, completion);
		    	}else{
		    		StoryScene.this.add_staff(this.count, time, delay);
		    		this.count++;
		    	}
		    }
		});
		  
		this.registerUpdateHandler(timer);
	}
	
	private void add_staff(int index, float time, float delay){

		AnimatedSprite front_layer = (AnimatedSprite)this.getChildByTag(DF_FRONTEND);
		Sprite sprite = (Sprite)front_layer.getChildByTag(this.DF_STAFFROLL + index);
		// Scrolls from below the screen to just above the top over time seconds. The sprite stays
		// attached afterwards.
		sprite.registerEntityModifier(new MoveModifier(time,sprite.getX(),sprite.getX(),sprite.getY(),-sprite.getHeightScaled()));
	}
	
	private void add_creative_freaks(int index, float time, float delay, boolean completion){
		AnimatedSprite front_layer = (AnimatedSprite)this.getChildByTag(DF_FRONTEND);
		final Sprite sprite = (Sprite)front_layer.getChildByTag(this.DF_STAFFROLL + index);

		// The last entry waits delay seconds and then rises to the vertical centre over half of
		// time, where it stays.
		sprite.registerEntityModifier(new SequenceEntityModifier(
				new DelayModifier(delay),
				new MoveModifier(0.5f * time,sprite.getX(),sprite.getX(),sprite.getY(),((MainActivity.camera_height - sprite.getHeightScaled()) / 2.0f), new IEntityModifier.IEntityModifierListener(){
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}			
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						// With completion the entry is removed after another time seconds and the
						// scenario advances. Otherwise it stays on screen until the public
						// staff_roll_end() is called.
						if(completion){
							StoryScene.this.staff_roll_end(sprite, time);
						}else{
							StoryScene.this.staff_roll_end(sprite);
						}
					}
				})));
		
	}
	
	private void staff_roll_end(final Sprite sprite){
		this.remove_sprite = sprite;
	}
	
	public void staff_roll_end(){
		// Detaches the sprite kept by the private overload, if there is one.
		this.g_activity.runOnUpdateThread(new Runnable(){
			 @Override
			    public void run() {
					if(remove_sprite != null){
						remove_sprite.detachSelf();
					}
			 }
		});
	}
	
	private void staff_roll_end(final Sprite sprite, float time){
		TimerHandler end_time = new TimerHandler(time, false, new ITimerCallback()
		{	
			
		    public void onTimePassed(final TimerHandler pTimerHandler){
		    	StoryScene.this.unregisterUpdateHandler(pTimerHandler);
		    	StoryScene.this.getBaseActivity().runOnUpdateThread(new Runnable(){
					 @Override
					    public void run() {
						 sprite.detachSelf();
		    	    }
		    	}); 
		    	
		    	// The broadcast is sent at once, while the detach waits for the next update-thread
		    	// pass.
		    	StoryScene.this.next_scenario_send();
		    }
		});
		  
		this.registerUpdateHandler(end_time);
	}
	
	public void s_start_vibration(Map dc){
		// One duration in milliseconds, default 500, drives both the device vibration and the
		// on-screen shake.
		final int time = A_Plist.getInteger(dc, "vibrate_time", 500);
		this.vibration(time);
		this.vibrate_frame(time);
	}
	
	public void s_wait(float time){
		// A one-shot wait of time seconds that then advances the scenario.
		TimerHandler wait_timer = new TimerHandler(time, false,new ITimerCallback(){
		    public void onTimePassed(final TimerHandler pTimerHandler){
		    	StoryScene.this.unregisterUpdateHandler(pTimerHandler);
		    	StoryScene.this.next_scenario_send();
		    }
		});
		
		this.registerUpdateHandler(wait_timer);
	}
	
	public void free_mode(boolean flg){
		this.free_mode_flg = flg;
		
		// The medal sprites' alpha is not changed here; set_medal_count handles that.
		Sprite sprite = (Sprite)this.traning_layer.getChildByTag(DF_TRANING_ATO);
		if(sprite != null){
			sprite.setVisible(!flg);
		}
	}
	
	private void vibration(long millsec){
		Vibrator vibrator = (Vibrator)this.getBaseActivity().getSystemService(Context.VIBRATOR_SERVICE);
		long[] pat_chip = new long[]{10, 90};
		// Android reads the pattern as alternating off and on times, so this gives 10 ms off and
		// 90 ms on repeatedly, and -1 means no repeat. 500 ms gives 10 entries, or five 100 ms
		// pulses; under 100 ms the pattern is empty.
		long[] pattern = new long[(int)(millsec * 0.01f) * 2];
		int pos = 0;
		for(int i=0;i<pattern.length;i++){
			pattern[i] = pat_chip[pos];
			pos = (pos + 1) % 2;
		}
		
		vibrator.vibrate(pattern,-1);
	}
	
	private void vibrate_frame(long time){
		// Ticks every 0.1 s. For 500 ms max_count is 5, so ticks 1 to 5 shake and tick 6 resets
		// the layers.
		final int max_count = (int)(time * 0.01f);
		ITimerCallback callback = new ITimerCallback(){
		    int count = 0;
		    public void onTimePassed(final TimerHandler pTimerHandler){
		    	this.count++;
		    	if(this.count > max_count){
		    		StoryScene.this.unregisterUpdateHandler(pTimerHandler);
		    		StoryScene.this.vibrate_finish();
		    	}else{
		    		StoryScene.this.vibrate_frame();
		    	}
		    }
		};
		
		TimerHandler vibrator_timer = new TimerHandler(0.1f, true,callback);
		this.registerUpdateHandler(vibrator_timer);
		// The scenario advances right away and does not wait for the shake to end.
		this.next_scenario_send();
	}
	
	/**
	 * Flips between 1 and -1 on each shake frame, so consecutive offsets point in opposite
	 * directions.
	 */
	private int vibrate_flg = 1;
	
	//地震フレーム処理
	private void vibrate_frame(){
		// randVal(40) gives -40..39, so the offset is -25..54 base units before the sign flip.
		float vx = (randVal(40) + 15) * this.base_per * this.vibrate_flg;
		float vy = (randVal(40) + 15) * this.base_per * this.vibrate_flg;
		this.vibrate_flg = this.vibrate_flg > 0 ? -1 : 1;
		
		this.chara_layer.setX(vx);
		this.chara_layer.setY(vy);
		
		this.back_layer.setX(vx);
		this.back_layer.setY(vy);
		
		this.event_layer.setX(vx);
		this.event_layer.setY(vy);
		
		// The frontend shakes too. The training, transparent and second background layers do not
		// move.
		AnimatedSprite sprite = (AnimatedSprite)this.getChildByTag(DF_FRONTEND);
		sprite.setX(vx);
		sprite.setY(vy);
	}

	/**
	 * Snaps every shaken layer back to 0,0.
	 */
	private void vibrate_finish(){
		this.chara_layer.setX(0);
		this.chara_layer.setY(0);
		
		this.back_layer.setX(0);
		this.back_layer.setY(0);
		
		this.event_layer.setX(0);
		this.event_layer.setY(0);
		
		AnimatedSprite sprite = (AnimatedSprite)this.getChildByTag(DF_FRONTEND);
		sprite.setX(0);
		sprite.setY(0);
	}
	
	private float randVal(int v){
		Random rnd= new Random();
		// nextInt(2v) returns 0..2v-1, so the result lies in -v..v-1; a new Random is created on
		// each call.
		float val = rnd.nextInt(v * 2);
		return val - v;
	}
	
	private void next_scenario_send(){
		// コマンド的にシナリオに移行
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "next_scenario");
		LocalBroadcastManager.getInstance(this.getBaseActivity()).sendBroadcast(intent);
		
	}
	
	//待ち処理ができた場合に認識させて止める
	private void wait_end_send(){
		// Sent only when move_iImg finishes.
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "wait_end");
		LocalBroadcastManager.getInstance(this.getBaseActivity()).sendBroadcast(intent);
	}

	public void s_ichange_chara_power(float scale){
		final float scale_per = 1.0f / scale;
		// The scale centre's y is divided by the scale. At scale 2 it sits at a quarter of the
		// layer height. The scale is set at once, not animated.
		this.chara_layer.setScaleCenter(this.chara_layer.getWidth() * 0.5f, this.chara_layer.getHeight() * 0.5f * scale_per);
		this.chara_layer.setScale(scale);
	}
	
	//////////////////////////////////////////////////////////////////
	//ページ処理系
	@Override
	public void prepareSoundAndMusic() {}

	@Override
	public void init() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning false leaves key events for others to handle.
		return false;
	}
}

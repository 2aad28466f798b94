/*
 * Extends MediaPlayer so that completion is reported through an A_OnCompletionListener together
 * with an integer tag, optionally after a delay. start installs the player itself as completion
 * listener only when a listener is set; onCompletion then waits delay_time milliseconds on a
 * Handler before CustomCompletion clears the playing flag and calls the listener. isPlaying
 * reports true during that wait, and reset returns tag, delay, listener and flags to their initial
 * values.
 */
package jp.torbetra.nensho;

import android.media.MediaPlayer;
import android.os.Handler;

public class A_CustomPlayer extends MediaPlayer
		implements MediaPlayer.OnCompletionListener{
	
	private int delay_time = 0;
	private A_OnCompletionListener listener = null;
	private int player_tag  = -1;
	private boolean g_now_playing = false;
	private boolean g_already_play = false;
	
	@Override
	public void start() {
		g_already_play = true;
		// The listener must be set before start; one set later is not called for this playback.
		if(listener != null){
			setOnCompletionListener(this);
			g_now_playing = true;
		}else {
			setOnCompletionListener(null);
			g_now_playing = false;
		}
		super.start();
	}
	
	@Override
	public void reset() {
		super.reset();
		player_tag = -1;
		delay_time = 0;
		listener = null;
		g_now_playing = false;
		g_already_play = false;
	}
	
	@Override
	public void pause() {
		g_now_playing = false;
		super.pause();
	}

	@Override
	public void stop() {
		g_now_playing = false;
		super.stop();
	}

	public void setDelayTime(final int milliTime){
		delay_time = milliTime;		
	}
	
	public void setTag(int tag){
		player_tag = tag;		
	}
	
	public void setListener(A_OnCompletionListener l){
		listener = l;		
	}
	
	public void removeListener(){
		listener = null;		
	}
	
	public void self_remove(){
		stop();
		release();
	}
	
	@Override
	public boolean isPlaying() {
		// Stays true from start until the listener has been called, including the delay after
		// playback ends, or until pause or stop.
		return (g_now_playing)?g_now_playing:super.isPlaying();
	}

	//#######################################################
	// リスナーを自分で実装する
	//#######################################################
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(delay_time > 0){
			// new Handler() binds to the looper of the thread delivering this callback, and the
			// delayed completion runs there.
			final Handler handler = new Handler();
			final Runnable runnable = new Runnable(){
				@Override
				public void run(){
					handler.removeCallbacks(this);
					CustomCompletion();
				}
			};
			handler.postDelayed(runnable, delay_time);
		}else{
			CustomCompletion();
		}		
	}

	public void CustomCompletion(){
		g_now_playing = false;
		if(listener!=null){
			listener.onCustomCompletion(this, player_tag);
		}
	}

	public boolean getAlreadyPlay(){
		return g_already_play;
	}
}

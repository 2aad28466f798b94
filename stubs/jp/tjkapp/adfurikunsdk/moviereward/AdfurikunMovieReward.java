// Stand-in for the adfurikun movie-reward SDK's reward ad, written from the app's calls: a plain
// ad that fetches and shows nothing. It is prepared from the start and, once given its listener,
// reports that it finished loading; play() reports that the movie started, finished and was
// closed, as a watched ad would. Both report on the main looper after the call returns. The
// lifecycle calls do nothing.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdfurikunMovieReward {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdfurikunMovieRewardListener mListener;

	public AdfurikunMovieReward(final String pAppId, final Activity pActivity) {
	}

	public void setAdfurikunMovieRewardListener(final AdfurikunMovieRewardListener pListener) {
		this.mListener = pListener;
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				pListener.onPrepareSuccess();
			}
		});
	}

	public boolean isPrepared() {
		return true;
	}

	public void play() {
		final AdfurikunMovieRewardListener listener = this.mListener;
		if (listener == null) {
			return;
		}
		final MovieRewardData data = new MovieRewardData("", "stand-in");
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStartPlaying(data);
				listener.onFinishedPlaying(data);
				listener.onAdClose(data);
			}
		});
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}

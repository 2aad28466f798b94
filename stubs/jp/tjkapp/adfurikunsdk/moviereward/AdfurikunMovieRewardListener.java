// Stand-in for the adfurikun movie-reward SDK's listener, written from the app's calls.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieRewardListener {
	void onPrepareSuccess();

	void onStartPlaying(MovieRewardData pMovieRewardData);

	void onFinishedPlaying(MovieRewardData pMovieRewardData);

	void onFailedPlaying(MovieRewardData pMovieRewardData);

	void onAdClose(MovieRewardData pMovieRewardData);
}

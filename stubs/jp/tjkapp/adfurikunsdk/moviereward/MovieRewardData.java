// Stand-in for the adfurikun movie-reward SDK's played-ad data, written from the app's calls.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData {
	public String adnetworkKey;
	public String adnetworkName;

	public MovieRewardData(final String pAdnetworkKey, final String pAdnetworkName) {
		this.adnetworkKey = pAdnetworkKey;
		this.adnetworkName = pAdnetworkName;
	}
}

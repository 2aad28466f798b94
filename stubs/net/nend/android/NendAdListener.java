// Stand-in for the nend ad SDK's listener, written from the app's calls; the stand-in view never calls it.
package net.nend.android;

public interface NendAdListener {
	void onClick(NendAdView pNendAdView);

	void onDismissScreen(NendAdView pNendAdView);

	void onFailedToReceiveAd(NendAdView pNendAdView);

	void onReceiveAd(NendAdView pNendAdView);
}

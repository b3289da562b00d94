// Stand-in for Mobclix's full-screen ad listener.
package com.mobclix.android.sdk;

public interface MobclixFullScreenAdViewListener {
	String keywords();

	String query();

	void onDismissAd(MobclixFullScreenAdView adView);

	void onFailedLoad(MobclixFullScreenAdView adView, int errorCode);

	void onFinishLoad(MobclixFullScreenAdView adView);

	void onPresentAd(MobclixFullScreenAdView adView);
}

// Stand-in for Mobclix's banner listener.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	String keywords();

	String query();

	void onSuccessfulLoad(MobclixAdView adView);

	boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

	void onFailedLoad(MobclixAdView adView, int errorCode);

	void onCustomAdTouchThrough(MobclixAdView adView, String string);

	void onAdClick(MobclixAdView adView);
}

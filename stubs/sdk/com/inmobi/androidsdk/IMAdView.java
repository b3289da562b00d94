// Stand-in for InMobi's banner view: a plain box with the word "Ad" that reports an ad loaded; nothing is fetched.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import standin.AdBox;

public class IMAdView extends AdBox {
	private IMAdListener mListener;

	public enum AnimationType { ANIMATION_OFF }

	public IMAdView(Activity activity, int adUnitSize, String appId) {
		super(activity, Color.rgb(0x6a, 0x1b, 0x9a));
	}

	public void setIMAdListener(IMAdListener listener) {
		mListener = listener;
	}

	public void setIMAdRequest(IMAdRequest request) {
	}

	public void setRefreshInterval(int seconds) {
	}

	public void setAnimationType(AnimationType animationType) {
	}

	public void loadNewAd(IMAdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> mListener.onAdRequestCompleted(this));
	}
}

// Stand-in for Millennial Media's banner view: a plain box with the word "Ad" that reports an ad returned; nothing is fetched.
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import standin.AdBox;

public class MMAdView extends AdBox {
	private MMAdListener mListener;

	public interface MMAdListener {
		void MMAdCachingCompleted(MMAdView adView, boolean success);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdReturned(MMAdView adView);
	}

	public MMAdView(Context context, String appId, String adType, int refreshInterval) {
		super(context, Color.rgb(0xc6, 0x28, 0x28));
	}

	public void setGender(String gender) {
	}

	public void setAge(String age) {
	}

	public void setListener(MMAdListener listener) {
		mListener = listener;
	}

	public void callForAd() {
		new Handler(Looper.getMainLooper()).post(() -> mListener.MMAdReturned(this));
	}
}

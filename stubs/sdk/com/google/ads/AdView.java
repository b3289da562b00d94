// Stand-in for AdMob's banner view: a plain box with the word "Ad" that reports an ad loaded (or, when a test asks, a failed fill); nothing is fetched.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import standin.AdBox;

public class AdView extends AdBox implements Ad {
	private AdListener mListener;

	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity, Color.rgb(0x1e, 0x5a, 0xa0));
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	private static int sFailures;

	/** For tests only: the next n requests fail to fill. */
	public static void failNextRequests(int n) {
		sFailures = n;
	}

	public void loadAd(AdRequest request) {
		final boolean fail = sFailures > 0;
		if (fail)
			sFailures--;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (fail)
				mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
			else
				mListener.onReceiveAd(this);
		});
	}
}

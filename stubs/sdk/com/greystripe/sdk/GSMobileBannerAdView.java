// Stand-in for Greystripe's banner view: a plain box with the word "Ad" that reports an ad fetched; nothing is fetched.
package com.greystripe.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.AdBox;

public class GSMobileBannerAdView extends AdBox implements GSAd {
	private final List<GSAdListener> mListeners = new ArrayList<GSAdListener>();

	public GSMobileBannerAdView(Context context, String appId) {
		super(context, Color.rgb(0x2e, 0x7d, 0x32));
	}

	public void addListener(GSAdListener listener) {
		mListeners.add(listener);
	}

	public void refresh() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (GSAdListener listener : mListeners)
				listener.onFetchedAd(this);
		});
	}
}

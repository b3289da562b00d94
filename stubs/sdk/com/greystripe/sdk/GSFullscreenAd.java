// Stand-in for Greystripe's full-screen ad: ready once fetched, dismissed as soon as displayed; nothing is fetched.
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is fetched or shown: fetch always succeeds and display reports dismissal at once, unlike
 * Greystripe.
 */
public class GSFullscreenAd implements GSAd {
	private final List<GSAdListener> mListeners = new ArrayList<GSAdListener>();
	private boolean mReady;

	public GSFullscreenAd(Context context, String appId) {
	}

	public void addListener(GSAdListener listener) {
		mListeners.add(listener);
	}

	public void fetch() {
		new Handler(Looper.getMainLooper()).post(() -> {
			mReady = true;
			for (GSAdListener listener : mListeners)
				listener.onFetchedAd(this);
		});
	}

	public boolean isAdReady() {
		return mReady;
	}

	public void display() {
		mReady = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			for (GSAdListener listener : mListeners)
				listener.onAdDismissal(this);
		});
	}
}

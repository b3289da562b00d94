// Stand-in for Mobclix's full-screen ad: ready once requested, presented and dismissed at once when displayed; nothing is fetched; displays are counted.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MobclixFullScreenAdView {
	private final List<MobclixFullScreenAdViewListener> mListeners = new ArrayList<MobclixFullScreenAdViewListener>();
	private boolean mHasAd;
	/** How many ads have been displayed. */
	public static int DISPLAYED;

	public MobclixFullScreenAdView(Activity activity) {
	}

	public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
		mListeners.add(listener);
	}

	public void requestAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			mHasAd = true;
			for (MobclixFullScreenAdViewListener listener : mListeners)
				listener.onFinishLoad(this);
		});
	}

	public boolean hasAd() {
		return mHasAd;
	}

	public void displayRequestedAd() {
		DISPLAYED++;
		mHasAd = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			for (MobclixFullScreenAdViewListener listener : mListeners) {
				listener.onPresentAd(this);
				listener.onDismissAd(this);
			}
		});
	}
}

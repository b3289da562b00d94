// Stand-in for Chartboost's interstitials: cached once asked, dismissed as soon as shown; nothing is fetched.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ChartBoost {
	private static ChartBoost sShared;
	private final Context mContext;
	private ChartBoostDelegate mDelegate = new ChartBoostDelegate();
	private boolean mCached;

	private ChartBoost(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ChartBoost getSharedChartBoost(Context context) {
		if (sShared == null)
			sShared = new ChartBoost(context);
		return sShared;
	}

	/**
	 * Ignored in this stub; the real SDK uses the app id and signature to identify the app to its
	 * servers.
	 */
	public void setAppId(String appId) {
	}

	public void setAppSignature(String appSignature) {
	}

	public void setDelegate(ChartBoostDelegate delegate) {
		mDelegate = delegate;
	}

	public void cacheInterstitial() {
		new Handler(Looper.getMainLooper()).post(() -> mCached = true);
	}

	public boolean hasCachedInterstitial() {
		return mCached;
	}

	public void showInterstitial() {
		final View view = new View(mContext);
		final ChartBoostDelegate delegate = mDelegate;
		if (mCached && delegate.shouldDisplayInterstitial(view)) {
			mCached = false;
			new Handler(Looper.getMainLooper()).post(() -> delegate.didDismissInterstitial(view));
		}
	}

	public void clearCache() {
		mCached = false;
	}
}

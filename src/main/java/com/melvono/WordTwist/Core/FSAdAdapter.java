/*
 * Wraps one full-screen ad object from one of four ad SDKs behind a single interface chosen by a
 * provider id string: "mcfs" for Mobclix, "acv" for AdColony, "cbfs" for ChartBoost and "gsfs" for
 * Greystripe. Each typed constructor stores one SDK object with its id, and hasAd and showFSAd
 * branch on that id to query or display it. When an ad is shown, a private abstract wrapper
 * listener carries the activity and the caller's IShowFSAdListener into the SDK callbacks, turning
 * SDK events into onShownAdDismissed or onShouldNotShow. An adapter from the no-argument
 * constructor holds no ad and acts as an empty placeholder.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

public class FSAdAdapter {
	private static final String TAG = "FSAdAdapter";
	public static final int STATE_AD_LOAD_SUCCESSFUL = 0;
	
	/**
	 * Each typed constructor sets only the field that matches its provider id; the other three
	 * stay null.
	 */
	protected MobclixFullScreenAdView mMobclixFsAdView;
	protected GSFullscreenAd mGSFullscreenAd;
	protected AdColonyVideoAd mAdColonyVideoAd;
	protected ChartBoost mChartBoost;
	/**
	 * Selects which SDK field the methods use; it must be non-null, because hasAd and showFSAd
	 * call equals on it.
	 */
	protected String mProviderId;
	
	/**
	 * Placeholder adapter: its empty id matches none of the four ids, so hasAd returns false and
	 * showFSAd calls no listener method.
	 */
	public FSAdAdapter () {
		mProviderId = new String();
	}
	
	public FSAdAdapter (MobclixFullScreenAdView adView, String providerId) {
		mMobclixFsAdView = adView;
		mProviderId = providerId;
	}
	
	public FSAdAdapter (AdColonyVideoAd adView, String providerId) {
		mAdColonyVideoAd = adView;
		mProviderId = providerId;
	}
	
	public FSAdAdapter (ChartBoost adView, String providerId) {
		mChartBoost = adView;
		mProviderId = providerId;
	}
	
	public FSAdAdapter (GSFullscreenAd adView, String providerId) {
		mGSFullscreenAd = adView;
		mProviderId = providerId;
	}
	
	/**
	 * Displays the ad only when the provider reports one ready, and otherwise reports onNoAdToShow
	 * at once; an id outside the four reaches no branch and the listener is never called. Unlike
	 * hasAd, this uses the SDK field without a null check, so the adapter must come from the
	 * constructor that matches its id.
	 */
	public void showFSAd(Activity activity, final IShowFSAdListener listener) {
		if (mProviderId.equals("mcfs")) {
			if (mMobclixFsAdView.hasAd()) {
				// The listener is added before displayRequestedAd, so the dismiss or failure event
				// of this display reaches the caller.
				mMobclixFsAdView.addMobclixAdViewListener(new AbstractMobclixFSAdViewListener(activity, listener) {
					@Override
					public void onDismissAd(MobclixFullScreenAdView view) {
						Log.d(TAG, "Mobclix FS ad dismissed");
						mListener.onShownAdDismissed(mActivity);
					}
		
					@Override
					public void onFailedLoad(MobclixFullScreenAdView view, int errorCode) {
						Log.d(TAG, "Mobclix FS ad failed to load");
						// A load failure at show time is reported as onShouldNotShow, not as
						// onNoAdToShow.
						mListener.onShouldNotShow(mActivity);
					}
				});
				mMobclixFsAdView.displayRequestedAd();
			} else {
				listener.onNoAdToShow(activity);
			}
		} else if (mProviderId.equals("acv")) {
			if (mAdColonyVideoAd.isReady()) {
				mAdColonyVideoAd.show(new AbstractAdColonyVideoListener(activity, listener) {
					@Override
					public void onAdColonyVideoFinished() {
						Log.d(TAG, "AdColony FS video ad finished");
						mListener.onShownAdDismissed(mActivity);
					}
				});
			} else {
				listener.onNoAdToShow(activity);
			}
		} else if (mProviderId.equals("cbfs")) {
			if (mChartBoost.hasCachedInterstitial()) {
				// setDelegate replaces any delegate ChartBoost held, so this display's callbacks
				// go to this caller; returning true from shouldDisplayInterstitial lets the
				// interstitial appear.
				mChartBoost.setDelegate(new AbstractChartBoostDelegate(activity, listener) {
					@Override
					public boolean shouldDisplayInterstitial (View v) {
						Log.d(TAG, "ChartBoost FS will show interstitial... now");
						return true;
					}

					// Both the dismiss and the close callback report onShownAdDismissed to the
					// caller.
					@Override
					public void didDismissInterstitial(View v) {
						Log.d(TAG, "ChartBoost FS interstitial dismissed");
						mListener.onShownAdDismissed(mActivity);
					}

					@Override
					public void didCloseInterstitial(View v) {
						Log.d(TAG, "ChartBoost FS interstitial closed (vs dismissed?)");
						mListener.onShownAdDismissed(mActivity);
					}
        });
				mChartBoost.showInterstitial();
			} else {
				listener.onNoAdToShow(activity);
			}
		} else if (mProviderId.equals("gsfs")) {
			if (mGSFullscreenAd.isAdReady()) {
				mGSFullscreenAd.addListener(new AbstractGSAdListener(activity, listener) {
					@Override
					public void onAdDismissal(GSAd ad) {
						Log.d(TAG, "Greystripe FS dismissed");
						mListener.onShownAdDismissed(mActivity);
					}
					// A clickthrough is only logged; the caller is told about this ad only when it
					// is dismissed.
					@Override
					public void onAdClickthrough(GSAd ad) {
						Log.d(TAG, "Greystripe FS clicked");
					}
				});
				mGSFullscreenAd.display();
			} else {
				listener.onNoAdToShow(activity);
			}
		}
	}
	
	
	/**
	 * Returns false when the id matches none of the four providers or when the matching SDK field
	 * is null; otherwise it asks that SDK whether an ad is ready or cached.
	 */
	public boolean hasAd () {
		boolean ret = false;
		if (mProviderId.equals("mcfs")) {
			if (mMobclixFsAdView != null)
				ret = mMobclixFsAdView.hasAd();
		} else if (mProviderId.equals("acv")) {
			if (mAdColonyVideoAd != null)
				ret = mAdColonyVideoAd.isReady();
		} else if (mProviderId.equals("cbfs")) {
			if (mChartBoost != null)
				ret = mChartBoost.hasCachedInterstitial();
		} else if (mProviderId.equals("gsfs")) {
			if (mGSFullscreenAd != null)
	      ret = mGSFullscreenAd.isAdReady();
		}
		return ret;
	}
	
	/**
	 * Swaps the activity's adapter for an empty placeholder and drops any cached ChartBoost
	 * interstitial this adapter holds; the other SDK objects are left as they are.
	 */
	public void cancelAd (FSAdShowingActivity activity) {
		activity.setmFullScreenAd(new FSAdAdapter());
		if (mChartBoost != null) {
			mChartBoost.clearCache();
		}
	}
	
	/* Wrapper class for Mobclix */
	private abstract class AbstractMobclixFSAdViewListener implements MobclixFullScreenAdViewListener {
		/**
		 * The activity and caller listener are captured at construction, so the anonymous
		 * subclasses in showFSAd can report to them from SDK callbacks.
		 */
		Activity mActivity;
		IShowFSAdListener mListener;
		public AbstractMobclixFSAdViewListener(Activity activity, IShowFSAdListener listener) {
			mActivity = activity;
			mListener = listener;
		}
		/**
		 * keywords and query return null, and the present and finish-load events are ignored; only
		 * dismissal and load failure are passed on by showFSAd.
		 */
		@Override
		public String keywords() {
	    return null;
		}
		@Override
		public void onPresentAd(MobclixFullScreenAdView arg0) {}
		@Override
		public String query() {
			return null;
		}

		@Override
		public void onFinishLoad(MobclixFullScreenAdView arg0) {}
	
		/********************
		 * Abstract Methods
		 ********************/
		@Override
    public abstract void onDismissAd(MobclixFullScreenAdView arg0);
		@Override
    public abstract void onFailedLoad(MobclixFullScreenAdView arg0, int arg1);
	}
	
	
	/* Wrapper class for GreyStripe */
	private abstract class AbstractGSAdListener implements GSAdListener {
		Activity mActivity;
		IShowFSAdListener mListener;
		public AbstractGSAdListener(Activity activity, IShowFSAdListener listener) {
			mActivity = activity;
			mListener = listener;
		}
		/**
		 * Fetch events are ignored because showFSAd displays only an ad that isAdReady already
		 * reported.
		 */
		@Override
		public void onFetchedAd(GSAd ad) {}
		@Override
		public void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode) {}
		
		/********************
		 * Abstract Methods
		 ********************/
		public abstract void onAdClickthrough(GSAd ad);
		public abstract void onAdDismissal(GSAd ad);
	}

	
	/* Wrapper class for AdColony */
	private abstract class AbstractAdColonyVideoListener implements  AdColonyVideoListener {
		Activity mActivity;
		IShowFSAdListener mListener;
		public AbstractAdColonyVideoListener(Activity activity, IShowFSAdListener listener) {
			mActivity = activity;
			mListener = listener;
		}
		/**
		 * The start of playback is ignored; only the finished event is forwarded.
		 */
		@Override
		public void onAdColonyVideoStarted() {}

		/********************
		 * Abstract Methods
		 ********************/
		public abstract void onAdColonyVideoFinished();
	}
	

	/* Wrapper class for ChartBoost */
	private abstract class AbstractChartBoostDelegate extends ChartBoostDelegate {
		Activity mActivity;
		IShowFSAdListener mListener;
		public AbstractChartBoostDelegate(Activity activity, IShowFSAdListener listener) {
			mActivity = activity;
			mListener = listener;
		}
				
	    /**
	     * Clicks are ignored; the subclass decides whether to display and reports dismiss and
	     * close.
	     */
	    @Override
	    public void didClickInterstitial(View v) {}

			/********************
			 * Abstract Methods
			 ********************/
	    @Override
	    public abstract boolean shouldDisplayInterstitial(View v);
	    
	    @Override
	    public abstract void didDismissInterstitial(View v);

	    @Override
	    public abstract void didCloseInterstitial(View v);

  }
}

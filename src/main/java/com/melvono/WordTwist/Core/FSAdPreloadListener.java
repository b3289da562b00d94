/*
 * Stores the outcome of a full-screen ad preload on the showing activity: a prepared adapter as it
 * is, a refusal as an empty placeholder adapter. Each failure or refusal lowers AdDelegate's
 * request count for the location, and a first fill failure gets one retry through a decorated
 * listener.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;

public class FSAdPreloadListener extends BaseAdPrepareListener<FSAdAdapter, FSAdShowingActivity>{
	public FSAdPreloadListener () { super(); }
	public FSAdPreloadListener (FSAdShowingActivity activity) {
		super(activity);
	}

	@Override
	public void onAdPrepareFinish(FSAdAdapter adAdapter) {
		mAdShowingActivity.setmFullScreenAd(adAdapter);
	}

	@Override
	public void doNotShowAd(String locationId) {
		AdDelegate.decrementFsRequestCount(locationId);
		mAdShowingActivity.setmFullScreenAd(new FSAdAdapter());
	}

	public void onAdFillFailed() {
		AdDelegate.decrementFsRequestCount(getmLocationId());
		FSAdShowingActivity activity = getmAdShowingActivity();
		FSAdPreloadListener newListener = new DecoratedFSAdPreloadListener(this);
		// Without a Context the retry is skipped, although the count has already been lowered.
		if (activity instanceof Context)
			AdDelegate.preloadFSAd((Context)activity, newListener, mLocationId, false);
	}
	
	/**
	 * Forwards success and refusal to the first listener, whose activity receives the result; its
	 * own fill failure only lowers the count, so the retry chain stops after one attempt.
	 */
	class DecoratedFSAdPreloadListener extends FSAdPreloadListener{
		protected FSAdPreloadListener mFirstAttemptListener;
		public DecoratedFSAdPreloadListener(FSAdPreloadListener listener) {
			mFirstAttemptListener = listener;
		}
		
		@Override
    public void onAdFillFailed() {
			AdDelegate.decrementFsRequestCount(getmLocationId());
		}
		
		@Override
    public void doNotShowAd(String locationId) {
			mFirstAttemptListener.doNotShowAd(locationId);
		}
		
		@Override
    public void onAdPrepareFinish(FSAdAdapter adAdapter) {
			mFirstAttemptListener.onAdPrepareFinish(adAdapter);
		}
	}
}

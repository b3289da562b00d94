/*
 * Handles the result of preparing a banner for an activity that is both a BannerAdShowingActivity
 * and an Activity with an ad_container FrameLayout. A prepared adapter is stored on the activity
 * and told to load, and the no-ad case hides the container. A failed fill retries once through
 * AdDelegate.prepareBanner.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BannerAdPrepareListener extends BaseAdPrepareListener
<BannerAdAdapter, BannerAdShowingActivity> 
{
	public BannerAdPrepareListener()
	{
		super();
	}
	
	public BannerAdPrepareListener(BannerAdShowingActivity activity)
	{
		super(activity);
	}
	
	@Override
	public void doNotShowAd(final String locationId)
	{
		mAdShowingActivity.setmBannerAd(new BannerAdAdapter());
		
		final FrameLayout layout = (FrameLayout)((Activity)mAdShowingActivity).findViewById(R.id.ad_container);
		layout.setVisibility(View.GONE);
	}	
	
	public void addAdViewToHierarchy(View adView)
	{
		final FrameLayout container = (FrameLayout)((Activity)mAdShowingActivity).findViewById(R.id.ad_container);
		// Clearing first leaves exactly one ad view in the container after repeated calls.
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		container.setClickable(true);
		container.addView(adView);
	}
	
	@Override
	public void onAdPrepareFinish(final BannerAdAdapter adAdapter)
	{
		mAdShowingActivity.setmBannerAd(adAdapter);
		
		adAdapter.loadAd();		
	}
	
	public void onAdFillFailed()
	{
		final BannerAdShowingActivity activity = getmAdShowingActivity();
		
		// The wrapper's empty onAdFillFailed stops the chain after one retry. It is built with the
		// no-argument constructor, so its own activity is null, and it forwards every result to
		// the first listener, which holds the activity.
		class DecoratedBannerAdPrepareListener extends BannerAdPrepareListener
		{
			protected BannerAdPrepareListener mFirstAttemptListener;
			
			public DecoratedBannerAdPrepareListener(final BannerAdPrepareListener listener1)
			{
				mFirstAttemptListener = listener1;
			}
			
			@Override
			public void onAdFillFailed()
			{	
			}
			
			@Override
			public void doNotShowAd(final String locationId)
			{
				mFirstAttemptListener.doNotShowAd(locationId);
			}
			
			@Override
			public void onAdPrepareFinish(final BannerAdAdapter adAdapter)
			{
				mFirstAttemptListener.onAdPrepareFinish(adAdapter);
			}
			
			@Override
			public void addAdViewToHierarchy(View adView)
			{
				mFirstAttemptListener.addAdViewToHierarchy(adView);
			}
		};
		
		final BannerAdPrepareListener newListener = new DecoratedBannerAdPrepareListener(this);		
			
		// Without a Context no retry is made.
		if (activity instanceof Context)
		{			
			AdDelegate.prepareBanner((Context)activity, mLocationId,
					newListener, false);	
		}
	}
}

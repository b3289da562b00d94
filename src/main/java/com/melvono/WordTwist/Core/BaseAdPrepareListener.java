/*
 * Generic base for ad prepare listeners. It holds the showing activity and the ad location id, and
 * leaves subclasses to handle the prepared adapter or the no-ad case. The fields are
 * package-visible, so subclasses in the same package use them directly.
 */
package com.melvono.WordTwist.Core;

abstract public class BaseAdPrepareListener<TAdAdapter, TAdShowingActivity> 
{
	TAdShowingActivity mAdShowingActivity;
	String mLocationId;	
	
	public BaseAdPrepareListener()
	{	
	}
	
	public BaseAdPrepareListener(TAdShowingActivity activity)
	{
		mAdShowingActivity = activity;
	}

	
	public void setmLocationId(String mLocationId) {
		this.mLocationId = mLocationId;
	}
	
	public String getmLocationId() {
		return mLocationId;
	}
	
	public abstract void doNotShowAd(final String locationId);	

	public TAdShowingActivity getmAdShowingActivity() {
		return mAdShowingActivity;
	}
		
	public abstract void onAdPrepareFinish(final TAdAdapter adAdapter);
}

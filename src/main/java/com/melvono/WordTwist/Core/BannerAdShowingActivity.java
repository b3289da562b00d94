/*
 * Lets ad listeners read and replace the activity's current banner adapter.
 */
package com.melvono.WordTwist.Core;

public interface BannerAdShowingActivity 
{
	public BannerAdAdapter getmBannerAd();
	
	public void setmBannerAd(final BannerAdAdapter adAdapter);	
}

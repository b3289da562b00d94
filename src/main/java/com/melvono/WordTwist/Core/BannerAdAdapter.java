/*
 * Wraps one banner view from one of five ad SDKs so the rest of the game can hold any of them as a
 * single type. Each network-specific constructor stores its view in the matching field, leaving
 * the other four null. It then registers a local listener on that view, which logs most SDK events
 * and reports only a failed fill back to the given BannerAdPrepareListener through onAdFillFailed.
 * That listener decides whether to retry or hide the ad area. The no-argument form holds no view
 * at all, and it is what BannerAdPrepareListener.doNotShowAd installs.
 */
package com.melvono.WordTwist.Core;

import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.millennialmedia.android.MMAdView;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

public class BannerAdAdapter 
{
	private final static String TAG = "BannerAdAdapter";
	
	/**
	 * At most one of these five view fields is set per instance, by whichever constructor built
	 * it; the no-argument constructor leaves every one null.
	 */
	protected com.google.ads.AdView mAdMobAdView;	
	protected MobclixAdView mMobclixAdView;
	protected MMAdView mMillennialAdView;
	protected GSMobileBannerAdView mGSMobileBannerAdView;
	protected IMAdView mInMobiAdView;
	
	/**
	 * Adapter with no view; its lifecycle methods below do nothing, so callers can invoke them
	 * without checking which network, if any, is behind it.
	 */
	public BannerAdAdapter() {}
	
	public BannerAdAdapter(final com.google.ads.AdView adMobBanner, final BannerAdPrepareListener prepListener)
	{
		mAdMobAdView = adMobBanner;
		
		// Declared inside the constructor so that each listener keeps its own reference to
		// prepListener; the same pattern is repeated for every network below.
		final class ConcreteAdListener	implements AdListener
		{
			protected BannerAdPrepareListener mPrepListener;			
			
			public ConcreteAdListener(final BannerAdPrepareListener prepListener)
			{
				mPrepListener = prepListener;
			}
			
			@Override
			public void onReceiveAd(Ad arg0) 
			{
				Log.d(TAG, "Admob received an ad");
			}
			
			@Override
			public void onPresentScreen(Ad arg0) 
			{		
				Log.d(TAG, "Admob 'present screen' event");
			}
			
			@Override
			public void onLeaveApplication(Ad arg0) 
			{		
				Log.d(TAG, "Admob onLeaveApplication");
			}
			
			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode errorCode) 
			{
				Log.d(TAG, String.format("Admob failed to receive an ad: %s", errorCode));
				// The only callback that reaches the prepare listener, so prepListener must be
				// non-null whenever a fill can fail.
				mPrepListener.onAdFillFailed();
			}
			
			@Override
			public void onDismissScreen(Ad arg0) 
			{
				Log.d(TAG, "Admob screen dismissed");
			}
		}
		
		// The listener is attached after the field is set, so every event from this view,
		// including the first failure, goes through ConcreteAdListener.
		mAdMobAdView.setAdListener(new ConcreteAdListener(prepListener));
	}

	public BannerAdAdapter(final MobclixAdView mobclixAdView, final BannerAdPrepareListener prepListener) 
	{
		mMobclixAdView = mobclixAdView;
					
		final class ConcreteMobclixAdViewListener implements MobclixAdViewListener
		{
			protected BannerAdPrepareListener mPrepListener;
			
			public ConcreteMobclixAdViewListener(final BannerAdPrepareListener prepListener)
			{
				mPrepListener = prepListener;
			}
			
			@Override
			public String keywords() 
			{
				// Returning null supplies no keywords for this view's requests; query() below does
				// the same.
				return null;
			}
			
			@Override
			public String query() 
			{
				return null;
			}
			
			@Override
			public void onSuccessfulLoad(MobclixAdView arg0) 
			{
				Log.d(TAG, "Mobclix successfully loaded");
			}
			
			@Override
			public boolean onOpenAllocationLoad(MobclixAdView arg0, int arg1) 
			{
				Log.d(TAG, "Mobclix open allocation load");
				
				return false;
			}
			
			@Override
			public void onFailedLoad(MobclixAdView arg0, int errorCode) {
				Log.d(TAG, "[Mobclix] The ad request failed with error code: " + errorCode);
				// A failed load hands off to the prepare listener whatever errorCode is, just as
				// the other networks do.
				mPrepListener.onAdFillFailed();
			}
			
			@Override
			public void onCustomAdTouchThrough(MobclixAdView arg0, String arg1) 
			{	
			}
			
			@Override
			public void onAdClick (MobclixAdView arg0)
			{
				Log.d(TAG, "Mobclix ad clicked");
			}
		}

		mMobclixAdView.addMobclixAdViewListener(new ConcreteMobclixAdViewListener(prepListener));
	}
	
	public BannerAdAdapter(final GSMobileBannerAdView banner, final BannerAdPrepareListener prepListener)
	{
		mGSMobileBannerAdView = banner;
		
		final class ConcreteGSBannerAdListener implements GSAdListener
		{
			protected BannerAdPrepareListener mPrepListener;		
			
			public ConcreteGSBannerAdListener(final BannerAdPrepareListener prepListener)
			{
				mPrepListener = prepListener;
			}
			
			@Override
			public void onAdClickthrough (GSAd arg0)
			{
				Log.d(TAG, "Greystripe ad clickthrough");
			}
			
			@Override
			public void onAdDismissal (GSAd arg0)
			{
				Log.d(TAG, "Greystripe ad dismissed");
			}
			
			@Override
			public void onFetchedAd(GSAd ad)
			{
				Log.d(TAG, "Greystripe fetched an ad");
			}

			@Override
			public void onFailedToFetchAd(GSAd ad, GSAdErrorCode gsError)
			{
				// gsError.toString() is called directly, so the SDK is expected to pass a non-null
				// error code here.
				Log.d(TAG, String.format("Greystripe failed to fetch ad: %s", gsError.toString()));
				mPrepListener.onAdFillFailed();
			}	
			
		}
		
		mGSMobileBannerAdView.addListener(new ConcreteGSBannerAdListener(prepListener));
	}
	
	public BannerAdAdapter(final IMAdView banner, final BannerAdPrepareListener prepListener)
	{
		mInMobiAdView = banner;
		
		// Same shape as the other listeners: success and screen events are only logged, and
		// onAdRequestFailed is the single path back to prepListener.
		final class concreteInMobiAdListener implements IMAdListener
		{
			protected BannerAdPrepareListener mPrepListener;
		
			public concreteInMobiAdListener(final BannerAdPrepareListener prepListener)
			{
				mPrepListener = prepListener;
			}
	
			@Override
			public void onAdRequestCompleted(IMAdView adView)
			{
				Log.d(TAG, "InMobi banner successfully loaded");
			}
	
			@Override
			public void onAdRequestFailed(IMAdView adView,	IMAdRequest.ErrorCode errorCode)
			{
				Log.d(TAG, "InMobi failed to receive an ad: " + errorCode);
				
				mPrepListener.onAdFillFailed();
			}
	
			@Override
			public void onDismissAdScreen(IMAdView adView)
			{
				Log.d(TAG, "InMobi onDismissAdScreen");
			}
	
			@Override
			public void onLeaveApplication(IMAdView adView)
			{
				Log.d(TAG, "InMobi onLeaveApplication");
			}
	
			@Override
			public void onShowAdScreen(IMAdView adView)
			{
				Log.d(TAG, "InMobi onShowAdScreen");
			}		
		}
		
		mInMobiAdView.setIMAdListener(new concreteInMobiAdListener(prepListener));
	}
	
	public BannerAdAdapter(final MMAdView banner, final BannerAdPrepareListener prepListener)
	{
		mMillennialAdView = banner;
				
		// Most callbacks here are left empty; only MMAdFailed reports to prepListener, and
		// MMAdReturned just logs.
		final class concreteMillennialAdListener implements MMAdView.MMAdListener
		{
			protected BannerAdPrepareListener mPrepListener;
		
			public concreteMillennialAdListener(final BannerAdPrepareListener prepListener)
			{
				mPrepListener = prepListener;
			}
			
			@Override
			public void MMAdCachingCompleted(MMAdView arg0, boolean arg1)
			{
			}
		
			@Override
			public void MMAdClickedToOverlay(MMAdView arg0)
			{
			}
		
			@Override
			public void MMAdFailed(MMAdView arg0)
			{
				Log.d(TAG, "Millennial ad request failed");
				
				mPrepListener.onAdFillFailed();
			}
	
			@Override
			public void MMAdOverlayLaunched(MMAdView arg0)
			{
			}
	
			@Override
			public void MMAdRequestIsCaching(MMAdView arg0)
			{
			}
	
			@Override
			public void MMAdReturned(MMAdView adView)
			{
				Log.d(TAG, "Millennial banner successfully loaded");
			}
		}
		
		mMillennialAdView.setListener(new concreteMillennialAdListener(prepListener));
	}
	
	/**
	 * loadAd, resumeAd, pauseAd and removeAd have no body in this class, so the loadAd call that
	 * BannerAdPrepareListener.onAdPrepareFinish makes right after storing the adapter changes
	 * nothing here.
	 */
	public void loadAd()
	{		
	}
	
	public void resumeAd()
	{
		
	}
	
	public void pauseAd()
	{
		
	}
	
	public void removeAd()
	{
	}
}

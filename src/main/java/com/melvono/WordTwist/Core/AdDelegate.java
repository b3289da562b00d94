package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.millennialmedia.android.MMAdView;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * AdDelegate is in charge of displaying ads and managing the provider rotation.
 * The Ad Spec for any given ad location passed here will consist of several
 * pieces of information, e.g.
 * {"lid":"102","c":{"p":"am","bfp":"mc","ri":"45"}}
 * Here p is the provider, bfp the backfill provider and ri, or refresh
 * interval, overrides the default interval. All ad library specific calls
 * like loadAd are done here.
 ******************************************************************************/

public class AdDelegate {
    // TAG for debug
    public static final String TAG = "AdDelegate";

    // provider codes
    public static final String PROVIDER_CODE_ADMOB = "am";
    public static final String PROVIDER_CODE_MOBCLIX = "mc";
    public static final String PROVIDER_CODE_MOBCLIX_FS = "mcfs";
    public static final String PROVIDER_CODE_ADCOLONY_VIDEO = "acv";
    public static final String PROVIDER_CODE_GREYSTRIPE = "gs";
    public static final String PROVIDER_CODE_GREYSTRIPE_FS = "gsfs";
    public static final String PROVIDER_CODE_CHARTBOOST_FS = "cbfs";
    public static final String PROVIDER_CODE_IN_MOBI = "im";
    public static final String PROVIDER_CODE_MILLENNIAL = "mm";

    // banner ad location identifiers
    public static final String LOC_BANNER_SUBMENU = "101";
    public static final String LOC_BANNER_GAME_BOARD = "102";
    public static final String LOC_BANNER_GAME_SUMMARY = "103";
    public static final String LOC_BANNER_MP_GAMES_LIST = "104";
    public static final String LOC_BANNER_AWARDS_LIST = "105";

    // fullscreen ad location identifiers
    public static final String LOC_FS_GAME_BEFORE_GAME = "201";
    public static final String LOC_FS_GAME_BEFORE_SUMMARY = "202";
    public static final String LOC_FS_GAME_AFTER_SUMMARY = "203";
    public static final String LOC_FS_AWARDS_AFTER_SYNC = "204";

    // defaults
    public static final String DEFAULT_FIRST_SHOW = "1";
    public static final String DEFAULT_SHOW_FREQUENCY = "2";

    // ad provider config ids
    public static final String ID_ADMOB = "YOUR_ADMOB_PUBLISHER_ID";
    public static final String ID_MOBFOX = "YOUR_MOBFOX_ID";
    public static final String ID_MOBFOX_FS_TEST_ONLY = "YOUR_MOBFOX_FS_TEST_ID";
    public static final String ID_GREYSTRIPE = "YOUR_GREYSTRIPE_APP_ID";
    public static final String ID_IN_MOBI = "YOUR_INMOBI_APP_ID";
    public static final String ID_MILLENNIAL = "YOUR_MILLENNIAL_APP_ID";
    public static final String ID_AD_COLONY = "YOUR_ADCOLONY_APP_ID";
    public static final String ID_AD_COLONY_TEST_ZONE = "YOUR_ADCOLONY_TEST_ZONE_ID";
    public static final String ID_AD_COLONY_LIVE_ZONE = "YOUR_ADCOLONY_LIVE_ZONE_ID";
    public static final String ID_CHARTBOOST = "YOUR_CHARTBOOST_APP_ID";
    public static final String ID_CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";

    // key is the location id, object is ad specification
    private static volatile HashMap<String, JSONObject> mLocationIdMap;
    // key is the location id, inner integer is request count
    private static HashMap<String, Integer> mAdShowRequestCountMap;

    /**
     * Checks the specified ad location id in the map
     * @param locationId The ad location id
     * @return Is ad defined for this location in the ad spec
     */
    private static boolean isAdSpecDefined(Context context, String locationId) {

        // The map is null before the first load and again after clearAdSpecMemory, so the spec is
        // loaded lazily here. getProviderId and getRefreshInterval read mLocationIdMap without
        // this guard, so they must only run after this check has passed.
        if (mLocationIdMap == null) {
            loadAdSpec(context.getApplicationContext());
        }

        Set<String> definedAds = mLocationIdMap.keySet();
        if (definedAds.isEmpty() || !definedAds.contains(locationId)) {
            return false;
        }

        return true;
    }

    /**
     * Prepares a banner ad.
     *
     * @param context The context from which this call is made
     * @param locationId The location id in the app where this ad is to be shown
     * @param listener The banner ad prepare listener which manages this all
     */
    public static void prepareBanner(
                final Context context, final String locationId,
                final BannerAdPrepareListener listener) {
        prepareBanner(context, locationId, listener, true);
    }

    /**
     * Prepares a banner ad.
     *
     * @param context The context from which this call is made
     * @param locationId The location id in the app where this ad is to be shown
     * @param listener The banner ad prepare listener which manages this all
     * @param firstAttempt True on the first go-round for this ad.
     */
    public static void prepareBanner(final Context context, final String locationId,
                                     final BannerAdPrepareListener listener,
                                     final boolean firstAttempt) {
        listener.setmLocationId(locationId);

        BannerAdAdapter adAdapter = new BannerAdAdapter();

        // The full-version check comes first, so paid users never trigger a spec load. A missing
        // spec entry sends doNotShowAd rather than a fill failure.
        if (Utils.isFullVersion(context) || !Utils.hasConnectivity(context)
                || !isAdSpecDefined(context, locationId)) {
            Log.d(TAG, "No connectivity or adSpec not defined here: will not prepare banner ad");
            listener.doNotShowAd(locationId);
            return;
        } else {
            Log.d(TAG, String.format("Start preparing banner ad: %s", mLocationIdMap.get(locationId)));
        }

        String provider = getProviderId(locationId, firstAttempt);

        // getProviderId returns an empty string when the location, its "c" object or the requested
        // provider key is absent.
        if (provider.equals(new String())) {
            listener.doNotShowAd(locationId);
            return;
        }

        // Banners are only built for an Activity context; any other context is treated as no ad.
        if (context instanceof Activity) {
            Activity currentActivity = (Activity)context;

            if (provider.equals(AdDelegate.PROVIDER_CODE_ADMOB)) {
                adAdapter = prepareAdMobBanner(currentActivity, listener);
            } else if (provider.equals(AdDelegate.PROVIDER_CODE_MOBCLIX)) {
                adAdapter = prepareMobclixBanner(context, listener);
            } else if (provider.equals(AdDelegate.PROVIDER_CODE_GREYSTRIPE)) {
                adAdapter = prepareGreystripeBanner(context, listener);
            } else if (provider.equals(AdDelegate.PROVIDER_CODE_IN_MOBI)) {
                adAdapter = prepareInMobiBanner(currentActivity, listener, locationId);
            } else if (provider.equals(AdDelegate.PROVIDER_CODE_MILLENNIAL)) {
                adAdapter = prepareMillennialBanner(context, listener, locationId);
            } else if (firstAttempt) {
                Log.d(TAG, "First-attempt provider undefined. Will try the backfill provider...");
                listener.onAdFillFailed();
            }
        } else {
            listener.doNotShowAd(locationId);
            return;
        }

        listener.onAdPrepareFinish(adAdapter);
    }

    /**
     * Prepares a fullscreen ad.
     *
     * @param context The context from which this call is made
     * @param listener The fullscreen ad show listener which manages this all
     * @param locationId The location id in the app where this ad is to be shown
     */
    public static void preloadFSAd(final Context context,
                                   final FSAdPreloadListener listener,
                                   final String locationId) {
        preloadFSAd(context, listener, locationId, true);
    }

    /**
     * Prepares a fullscreen ad.
     *
     * @param context The context from which this call is made
     * @param listener The fullscreen ad show listener which manages this all
     * @param locationId The location id in the app where this ad is to be shown
     * @param firstAttempt True on the first go-round for this ad.
     */
    public static void preloadFSAd(final Context context,
                                   final FSAdPreloadListener listener,
                                   final String locationId,
                                   final boolean firstAttempt) {

        listener.setmLocationId(locationId);

        // The count is bumped before any early return, so every call counts, including calls that
        // end in doNotShowAd and backfill retries made with firstAttempt false.
        final int fsRequestCount = incrementFsRequestCount(locationId);

        boolean isFullVersion = Utils.isFullVersion(context);
        boolean hasConnectivity = Utils.hasConnectivity(context);
        boolean isAdSpecDefined = isAdSpecDefined(context, locationId);

        // Fullscreen ads also require an Activity, because the context is cast to Activity further
        // down.
        if (isFullVersion || !hasConnectivity || !isAdSpecDefined
                || !(context instanceof Activity)) {

            String logMsg = String.format(
                    "Will not show a FS ad (isFullVersion=%s, hasConnectivity=%s, isAdSpecDefined=%s)",
                            isFullVersion, hasConnectivity, isAdSpecDefined);
            Log.d(TAG, logMsg);
            listener.doNotShowAd(locationId);
            return;
        }

        JSONObject tempAd = mLocationIdMap.get(locationId);
        JSONObject configuration = tempAd.optJSONObject("c");

        // A spec without a "c" object is treated as a fill failure, not as a location without ads.
        if (configuration == null) {
            listener.onAdFillFailed();
            return;
        }

        // fsh and sfr must be numeric strings; Integer.valueOf throws NumberFormatException on
        // anything else, and nothing here catches it.
        int firstShow = Integer.valueOf(configuration.optString("fsh", DEFAULT_FIRST_SHOW));
        int showFrequency = Integer.valueOf(configuration.optString("sfr", DEFAULT_SHOW_FREQUENCY));

        Log.d(TAG, String.format("requestCount: %s, firstShow %s, showFrequency: %s",
                fsRequestCount, firstShow, showFrequency));

        // show on the firstShow-th request, or when the offset request count hits the show frequency
        boolean shouldShow = !((fsRequestCount != firstShow) && ((fsRequestCount - firstShow) % showFrequency != 0)) ;

        FSAdAdapter adAdapter = new FSAdAdapter();

        if (!shouldShow) {
            Log.d(TAG, "Will not show a FS ad (shouldShow=" + shouldShow + ")");
            // When the frequency rule says no, the caller still receives an adapter. It reports no
            // ad, and showing it routes straight to onShouldNotShow.
            adAdapter = new FSAdAdapter(){
                @Override
                public boolean hasAd() {
                    return false;
                }
                @Override
                public void showFSAd(Activity activity, IShowFSAdListener showFSListener) {
                    showFSListener.onShouldNotShow(activity);
                }
            };
            listener.onAdPrepareFinish(adAdapter);
            return;
        } else {
            Log.d(TAG, "Start preloading FS ad: " + mLocationIdMap.get(locationId));
        }

        String provider = getProviderId(locationId, firstAttempt);

        // Unlike banners, a missing provider here is reported as a fill failure rather than
        // doNotShowAd.
        if (provider.equals(new String())) {
            listener.onAdFillFailed();
            return;
        }

        Activity activity = (Activity)context;

        // An unrecognised fullscreen provider falls through with the plain FSAdAdapter created
        // above.
        if (provider.equals(AdDelegate.PROVIDER_CODE_MOBCLIX_FS)) {
            adAdapter = preloadMobclixFS(activity, listener);
        } else if (provider.equals(AdDelegate.PROVIDER_CODE_ADCOLONY_VIDEO)) {
            adAdapter = preloadAdcolony(activity, listener);
        } else if (provider.equals(AdDelegate.PROVIDER_CODE_CHARTBOOST_FS)) {
            adAdapter = preloadChartBoost(context, listener);
        } else if (provider.equals(AdDelegate.PROVIDER_CODE_GREYSTRIPE_FS)) {
            adAdapter = preloadGreyStripeFS(context, listener);
        }

        listener.onAdPrepareFinish(adAdapter);
    }

    /**
     * Get the appropriate providerID for the requested ad
     *
     * @param locationId The location id in the app where this ad is to be shown
     * @param firstAttempt True on the first go-round for this ad.
     * @return The providerID of the requested ad
     */
    private static String getProviderId(final String locationId, final boolean firstAttempt) {
        String provider;

        JSONObject tempAd = mLocationIdMap.get(locationId);
        if (tempAd == null) {
            provider = new String();
            return provider;
        }

        JSONObject configuration = tempAd.optJSONObject("c");

        if (configuration == null) {
            provider = new String();
            return provider;
        }

        // The first attempt uses "p" and the retry uses "bfp"; a missing key yields the empty
        // string.
        if (firstAttempt) {
            provider = configuration.optString("p", new String());
            Log.d(TAG, String.format("Using provider: %s", provider));
        } else {
            provider = configuration.optString("bfp", new String());
            Log.d(TAG, String.format("Using backfill provider: %s", provider));
        }

        return provider;
    }

    /**
     * Fetches the ad spec from the local preferences file
     * This ad spec is used by prepareBanner and preloadFSAd
     * to dynamically load ads for any given location id
     * An ad spec, for any location id, will look like this:
     * e.g. {"lid":"103","c":{"p":"mc","bfp":"am","ri":"60"}}
     * Here, ri means the refresh interval
     * @param context The context from which this call is made
     */
    public static void loadAdSpec(final Context context) {

        PreferenceSystem preferenceManager = ObjectRegistry.Instance()
                .getPreferenceSystem(context);

        // The map is built aside and replaces the old one once parsing ends, so a reader on another
        // thread never sees it half built. A JSONException therefore leaves an empty map rather
        // than null, and every location then counts as undefined. A later entry with the same lid
        // overwrites an earlier one.
        HashMap<String, JSONObject> locationIdMap = new HashMap<String, JSONObject>();

        JSONArray adSpecArray;
        JSONObject tempAd;

        try {
            JSONObject adDefinitionJson;
            String adDefinition = preferenceManager.getAdDefinitionString();

            if (StringUtils.isEmptyOrNull(adDefinition)) {
                adDefinitionJson = new DefaultAdDefinition();
            } else {
                adDefinitionJson = new JSONObject(adDefinition);
            }

            adSpecArray = adDefinitionJson.optJSONArray("a");

            if (adSpecArray != null) {
                for (int adSpecIndex = 0;adSpecIndex < adSpecArray.length();adSpecIndex++) {
                    tempAd = adSpecArray.optJSONObject(adSpecIndex);

                    if (tempAd != null) {
                        // An entry without "lid" yields the empty string from optString, so it is
                        // stored under that key and no location constant matches it.
                        String locationId = tempAd.optString("lid");
                        locationIdMap.put(locationId, tempAd);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLocationIdMap = locationIdMap;
    }

    /**
     * Launches the fetcher that gets the ad spec from the server asynchronously
     * @param context The context from which this call is made
     */
    public static void fetchAdSpec(Context context) {
        if (Utils.hasConnectivity(context)) {
            if (shouldFetchNewAdSpec(context)) {
                TaskFetchAdSpec fetchAdSpec = new TaskFetchAdSpec();
                // The context is passed as the task parameter and used on the background thread.
                fetchAdSpec.execute(context);
            }
        }
    }

    /**
     * Checks if a new ad spec should be downloaded based on the user's launch count
     * @param context the current context
     * @return bool indicating whether a new configuration should be downloaded
     */
    private static boolean shouldFetchNewAdSpec(Context context) {

        PreferenceSystem preferenceManager = ObjectRegistry.Instance()
                .getPreferenceSystem(context);
        // The counter is incremented before it is compared. With a fetch frequency of 5, the fifth
        // launch is the first to return true. The counter is only reset by TaskFetchAdSpec, so
        // every launch after that keeps returning true until a fetch runs.
        preferenceManager.incrementAdDefinitionLaunchCounter();
        int frequency = preferenceManager.getAdDefinitionFetchFrequency();
        int launches = preferenceManager.getAdDefinitionLaunchCounter();

        return (launches >= frequency);
    }

    /**
     * Get the local ad spec map
     * @return mLocationIdMap The ad spec map
     */
    public static HashMap<String, JSONObject> getmLocationIdMap() {
        return mLocationIdMap;
    }

    /**
     * deletes ad spec from memory
     */
    public static void clearAdSpecMemory() {
        // After this, request counts restart at 1, so the first-show rule applies again, and the
        // spec reloads on the next isAdSpecDefined call.
        mAdShowRequestCountMap = null;
        mLocationIdMap = null;
    }

    /**
     * On each request for an ad, check the stored ad request count and increment by one
     * @param locationId the location id specification
     * @return integer of requests incremented
     */
    private static int incrementFsRequestCount(String locationId) {
        if (mAdShowRequestCountMap == null) {
            mAdShowRequestCountMap = new HashMap<String, Integer>();
        }

        Integer currentCount = mAdShowRequestCountMap.get(locationId);

        if (currentCount == null) {
            // The first request for a location counts as 1, which matches DEFAULT_FIRST_SHOW.
            currentCount = new Integer(1);
        } else {
            currentCount++;
        }

        mAdShowRequestCountMap.put(locationId, currentCount);

        return currentCount;
    }

    /**
     * Subtract on each request for an ad
     * @param locationId the location id specification
     */
    public static void decrementFsRequestCount(String locationId) {
        // This does nothing before the first fullscreen request has created the map.
        if (mAdShowRequestCountMap != null) {
            Integer currentCount = mAdShowRequestCountMap.get(locationId);

            // The count never drops below zero, and a location with no entry is recorded as 0.
            if (currentCount == null || currentCount == 0) {
                currentCount = new Integer(0);
            } else {
                currentCount--;
            }

            mAdShowRequestCountMap.put(locationId, currentCount);
        }
    }

    /**
     * Prepare a banner ad for the AdMob provider
     *
     * @param activity The current activity from which the call was made
     * @param prepListener The listener that deals with the ad preparation just generated
     * @return The adapter for the prepared ad
     */
    private static BannerAdAdapter prepareAdMobBanner(final Activity activity,
                                                  BannerAdPrepareListener prepListener) {

        Log.d(TAG, String.format("ID: %s", ID_ADMOB));
        AdView bannerAdMob = new AdView(activity, AdSize.BANNER, ID_ADMOB);

        // The view is attached before any request is made. The request itself waits until the
        // listener calls loadAd on the adapter.
        prepListener.addAdViewToHierarchy(bannerAdMob);

        BannerAdAdapter adAdapter = new BannerAdAdapter(bannerAdMob, prepListener) {
            @Override
            public void loadAd() {
                AdRequest request = new AdRequest();
                // Requests from the emulator are marked as test requests.
                request.addTestDevice(AdRequest.TEST_EMULATOR);

                FBDataAccessLayer fbDAL;

                fbDAL = ObjectRegistry.Instance()
                        .getSQLiteManager(activity)
                        .getmFBDataAccessLayer();
                // The stored gender, or the default 0 when none is stored, maps to female. Any
                // other value maps to male.
                int gender = fbDAL.getGender(FBDataAccessLayer.GENDER_FEMALE);

                if (gender == FBDataAccessLayer.GENDER_FEMALE) {
                    request.setGender(AdRequest.Gender.FEMALE);
                } else {
                    request.setGender(AdRequest.Gender.MALE);
                }

                Log.d(TAG, "Set the request gender to " + request.getGender());

                // GregorianCalendar months are zero-based, so this is 1 January 1975. It is used
                // as the fallback birthday when none is stored.
                GregorianCalendar gc = new GregorianCalendar(1975, 0, 1);
                Date birthday = fbDAL.getBirthday(gc.getTime());

                request.setBirthday(birthday);
                Log.d(TAG, "Set the request birthday to " + birthday.toString());

                mAdMobAdView.loadAd(request);
            }
        };

        return adAdapter;
    }

    /**
     * Prepare a banner ad for the Mobclix provider
     *
     * @param context The context from which the call was made
     * @param prepListener The listener that deals with the ad preparation just generated
     * @return The adapter for the prepared ad
     */
    private static BannerAdAdapter prepareMobclixBanner(final Context context,
                                                    BannerAdPrepareListener prepListener) {

        MobclixAdView bannerMobclix = new MobclixMMABannerXLAdView(context);

        prepListener.addAdViewToHierarchy(bannerMobclix);

        BannerAdAdapter adAdapter = new BannerAdAdapter(bannerMobclix, prepListener) {
            @Override
            public void loadAd() {
                mMobclixAdView.getAd();
            }

            @Override
            public void pauseAd() {
                mMobclixAdView.pause();
            }

            @Override
            public void resumeAd() {
                mMobclixAdView.resume();
            }

            @Override
            public void removeAd() {
                // destroy is skipped when the adapter holds no Mobclix view.
                if (mMobclixAdView != null) {
                    mMobclixAdView.destroy();
                }
            }
        };

        return adAdapter;
    }

    /**
     * Prepare a banner ad for the Greystripe provider
     *
     * @param context The context from which the call was made
     * @param prepListener The listener that deals with the ad preparation just generated
     * @return The adapter for the prepared ad
     */
    private static BannerAdAdapter prepareGreystripeBanner(final Context context,
                                                       final BannerAdPrepareListener prepListener) {

        Log.d(TAG, String.format("ID: %s", ID_GREYSTRIPE));

        GSMobileBannerAdView bannerGreystripe = new GSMobileBannerAdView(context, ID_GREYSTRIPE);

        prepListener.addAdViewToHierarchy(bannerGreystripe);

        BannerAdAdapter adAdapter = new BannerAdAdapter(bannerGreystripe, prepListener) {

            @Override
            public void loadAd() {
                mGSMobileBannerAdView.refresh();
            }
        };

        return adAdapter;
    }

    /**
     * Prepare a banner ad for the InMobi provider
     *
     * @param activity The current activity from which the call was made
     * @param prepListener The listener that deals with the ad preparation just generated
     * @return The adapter for the prepared ad
     */
    private static BannerAdAdapter prepareInMobiBanner(final Activity activity,
                                                  final BannerAdPrepareListener prepListener,
                                                  final String locationId) {
        Log.d(TAG, String.format("ID: %s", ID_IN_MOBI));

        int adUnitSize = 15;
        final IMAdView bannerInMobi = new IMAdView(activity, adUnitSize, ID_IN_MOBI);

        // 320x50 dp banner converted to pixels
        final float scale = activity.getResources().getDisplayMetrics().density;
        // This converts dp to pixels, rounding to the nearest pixel. At density 1.5 it gives
        // 320*1.5+0.5=480.5, so 480, and 50*1.5+0.5=75.5, so 75.
        int width = (int)(320.0f * scale + 0.5f);
        int height = (int)(50.0f * scale + 0.5f);

        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(width, height);
        bannerParams.gravity = Gravity.CENTER_HORIZONTAL;
        bannerInMobi.setLayoutParams(bannerParams);

        prepListener.addAdViewToHierarchy(bannerInMobi);

        BannerAdAdapter adAdapter = new BannerAdAdapter(bannerInMobi, prepListener) {
            @Override
            public void loadAd() {
                IMAdRequest request = new IMAdRequest();
                int defaultRefreshInterval = 60;

                request.setTestMode(false);

                FBDataAccessLayer fbDAL;

                fbDAL = ObjectRegistry.Instance()
                        .getSQLiteManager(activity)
                        .getmFBDataAccessLayer();
                int gender = fbDAL.getGender(FBDataAccessLayer.GENDER_FEMALE);

                if (gender == FBDataAccessLayer.GENDER_FEMALE) {
                    request.setGender(IMAdRequest.GenderType.FEMALE);
                } else {
                    request.setGender(IMAdRequest.GenderType.MALE);
                }

                Log.d(TAG, "Set the request gender to " + request.getGender());

                // 35 is the fallback age when none is stored.
                int age = fbDAL.getAge(35);
                request.setAge(age);

                Log.d(TAG, "Set the request age to " + age);

                mInMobiAdView.setIMAdRequest(request);
                // A numeric "ri" in this location's spec replaces the 60-second default.
                defaultRefreshInterval = AdDelegate.getRefreshInterval(defaultRefreshInterval, locationId);
                mInMobiAdView.setRefreshInterval(defaultRefreshInterval);
                mInMobiAdView.setAnimationType(IMAdView.AnimationType.ANIMATION_OFF);
                mInMobiAdView.loadNewAd(request);
            }

        };

        return adAdapter;
    }

    /**
     * Prepare a banner ad for the Millennial Media provider
     *
     * @param context The context from which the call was made
     * @param prepListener The listener that deals with the ad preparation just generated
     * @return The adapter for the prepared ad
     */
    private static BannerAdAdapter prepareMillennialBanner(final Context context,
                                                    BannerAdPrepareListener prepListener,
                                                    final String locationId) {

        Log.d(TAG, String.format("ID: %s", ID_MILLENNIAL));
        int defaultRefresh = 60;
        // The interval is fixed when the view is built. A spec reloaded later does not change an
        // existing Millennial banner.
        defaultRefresh = getRefreshInterval(defaultRefresh, locationId);
        final MMAdView bannerMillennial = new MMAdView(context, ID_MILLENNIAL,
                "MMBannerAdBottom", defaultRefresh);
        bannerMillennial.setId(1897808289);

        FBDataAccessLayer fbDAL;

        fbDAL = ObjectRegistry.Instance()
                .getSQLiteManager(context)
                .getmFBDataAccessLayer();
        int gender = fbDAL.getGender(FBDataAccessLayer.GENDER_FEMALE);

        if (gender == FBDataAccessLayer.GENDER_FEMALE) {
            bannerMillennial.setGender("female");
            Log.d(TAG, "Set the request gender to female");
        } else {
            bannerMillennial.setGender("male");
            Log.d(TAG, "Set the request gender to male");
        }

        int integerAge = fbDAL.getAge(35);
        String age = Integer.toString(integerAge);
        bannerMillennial.setAge(age);

        Log.d(TAG, "Set the request age to " + age);

        prepListener.addAdViewToHierarchy(bannerMillennial);

        BannerAdAdapter adAdapter = new BannerAdAdapter(bannerMillennial, prepListener) {
            @Override
            public void loadAd() {
                mMillennialAdView.callForAd();
            }

        };

        return adAdapter;
    }

    /**
     * Gets the refresh interval associated with the provider in the ad spec
     * @param defaultRefreshInterval the value to be set in case no value exists
     * @param locationId the current location id key for which the refresh interval is requested
     * @return defaultRefreshInterval the appropriate refresh interval
     */
    private static int getRefreshInterval(int defaultRefreshInterval, String locationId) {
        JSONObject adSpec = mLocationIdMap.get(locationId);

        if (adSpec != null) {
            JSONObject configuration = adSpec.optJSONObject("c");
            if (configuration != null) {
                String refreshInterval = configuration.optString("ri");
                // Only a value that StringUtils.isInteger accepts replaces the default; anything
                // else keeps it.
                if (refreshInterval != null && StringUtils.isInteger(refreshInterval)) {
                    defaultRefreshInterval = Integer.parseInt(refreshInterval);
                    Log.d(TAG, "Refresh interval in adspec: " + defaultRefreshInterval);
                }
            }
        }
        return defaultRefreshInterval;
    }

    /**
     * Prepare a fullscreen ad for the Mobclix provider
     *
     * @param activity The current activity from which the call was made
     * @param prepListener The listener that deals with the ad preparation just generated
     * @return The adapter for the prepared fullscreen Mobclix ad
     */
    private static FSAdAdapter preloadMobclixFS(final Activity activity,
            final FSAdPreloadListener prepListener) {
        MobclixFullScreenAdView fullscreen = new MobclixFullScreenAdView(activity);

        final class PreloadListenerWrapper implements MobclixFullScreenAdViewListener {

            private FSAdPreloadListener mPreloadListener;

            public PreloadListenerWrapper(FSAdPreloadListener listener) {
                this.mPreloadListener = listener;
            }

            @Override
            public String keywords() {
                return null;
            }

            @Override
            public String query() {
                return null;
            }

            @Override
            public void onDismissAd(MobclixFullScreenAdView adView) {
            }

            @Override
            public void onFailedLoad(MobclixFullScreenAdView adView, int errorCode) {
                Log.d(TAG, "Mobclix FS onFailedLoad");
                // A load failure is passed on as a fill failure, the same signal used for a
                // missing provider.
                mPreloadListener.onAdFillFailed();
            }

            @Override
            public void onFinishLoad(MobclixFullScreenAdView adView) {
                Log.d(TAG, "Mobclix FS onFinishLoad (ad ready to display)");
            }

            @Override
            public void onPresentAd(MobclixFullScreenAdView adView) {
            }
        }

        fullscreen.addMobclixAdViewListener(new PreloadListenerWrapper(prepListener));
        // The request starts before the adapter is returned. Success is only logged; failure is
        // reported to the preload listener through the wrapper.
        fullscreen.requestAd();

        FSAdAdapter adAdapter = new FSAdAdapter(fullscreen, PROVIDER_CODE_MOBCLIX_FS);

        return adAdapter;
    }

    /**
     * Prepare a fullscreen ad for the Adcolony provider
     *
     * @param activity The current activity from which the call was made
     * @param prepListener The listener that deals with the ad preparation just generated
     * @return The adapter for the prepared AdColonyVideo ad
     */
    private static FSAdAdapter preloadAdcolony(final Activity activity,
            final FSAdPreloadListener prepListener) {

        Log.d(TAG, String.format("ID: %s, Zone: %s", ID_AD_COLONY, ID_AD_COLONY_LIVE_ZONE));

        Context currentContext = activity.getApplicationContext();
        int versionCode = ObjectRegistry.Instance().getVersionCode(currentContext);

        // AdColony is configured on every preload, with the app version code passed as a string
        // and the live zone.
        AdColony.configure(activity, String.valueOf(versionCode), ID_AD_COLONY, ID_AD_COLONY_LIVE_ZONE);

        AdColonyVideoAd fullscreen = new AdColonyVideoAd();

        FSAdAdapter adAdapter = new FSAdAdapter(fullscreen, PROVIDER_CODE_ADCOLONY_VIDEO);

        return adAdapter;
    }

    /**
     * Prepare a fullscreen ad for the Chartboost provider
     *
     * @param context The context from which this call is made
     * @param prepListener The listener that deals with the ad preparation just generated
     * @return The adapter for the prepared fullscreen Chartboost ad
     */
    private static FSAdAdapter preloadChartBoost(final Context context,
            final FSAdPreloadListener prepListener) {

        Log.d(TAG, String.format("ID: %s", ID_CHARTBOOST));

        // The shared instance is reused, so each preload replaces its app id, signature and
        // delegate.
        ChartBoost fullscreen = ChartBoost.getSharedChartBoost(context);

        fullscreen.setAppId(ID_CHARTBOOST);
        fullscreen.setAppSignature(ID_CHARTBOOST_APP_SIGNATURE);

        final class PreloadListenerWrapper extends ChartBoostDelegate {

            private FSAdPreloadListener mPreloadListener;

            public PreloadListenerWrapper(FSAdPreloadListener listener) {
                this.mPreloadListener = listener;
            }

            @Override
            public void didFailToLoadInterstitial() {
                Log.d(TAG, "ChartBoost FS did fail to load interstitial");
                mPreloadListener.onAdFillFailed();
                // The default delegate behaviour still runs after the fill failure is reported.
                super.didFailToLoadInterstitial();
            }
        }

        fullscreen.setDelegate(new PreloadListenerWrapper(prepListener));
        fullscreen.cacheInterstitial();

        FSAdAdapter adAdapter = new FSAdAdapter(fullscreen, PROVIDER_CODE_CHARTBOOST_FS);

        return adAdapter;
    }

    /**
     * Prepare a fullscreen ad for the Greystripe provider
     *
     * @param context The context from which this call is made
     * @param prepListener The listener that deals with the ad preparation just generated
     * @return The adapter for the prepared fullscreen Greystripe ad
     */
    private static FSAdAdapter preloadGreyStripeFS(final Context context,
            final FSAdPreloadListener prepListener) {
        Log.d(TAG, String.format("ID: %s", ID_GREYSTRIPE));

        GSFullscreenAd fullscreen = new GSFullscreenAd(context, ID_GREYSTRIPE);

        final class PreloadListenerWrapper implements GSAdListener {

            private FSAdPreloadListener mPreloadListener;

            public PreloadListenerWrapper(FSAdPreloadListener listener) {
                this.mPreloadListener = listener;
            }

            @Override
            public void onAdClickthrough(GSAd ad) {
            }

            @Override
            public void onAdDismissal(GSAd ad) {
            }

            @Override
            public void onFailedToFetchAd(GSAd ad, GSAdErrorCode gsError) {
                String logMsg = String.format("Greystripe FS did fail to load interstitial: %s",
                        gsError.toString());
                Log.d(TAG, logMsg);
                // A fetch error is passed on as a fill failure; a successful fetch is only logged.
                mPreloadListener.onAdFillFailed();
            }

            @Override
            public void onFetchedAd(GSAd ad) {
                Log.d(TAG, "Greystripe FS fetched an ad");
            }
        }

        fullscreen.addListener(new PreloadListenerWrapper(prepListener));
        fullscreen.fetch();

        FSAdAdapter adAdapter = new FSAdAdapter(fullscreen, PROVIDER_CODE_GREYSTRIPE_FS);

        return adAdapter;
    }

    /**
     * Asynchronously fetches the ad spec from the web service and stores it on the phone.
     * A map therefrom is reloaded so that the new ad spec may be used.
     */
    private static class TaskFetchAdSpec extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            Context context = params[0];
            PreferenceSystem preferenceManager = ObjectRegistry.Instance()
                    .getPreferenceSystem(context);
            String adDefinitionString;
            JSONObject adDefinitionObject;

            try {
                ConnectionUtils connectionUtils = ObjectRegistry.Instance().getConnectionUtils(
                        context);

                adDefinitionString = connectionUtils.getAdSpec();

                // Only a response that validates as a JSON object is stored or parsed.
                if (adDefinitionString != null
                        && StringUtils.validateJsonString(adDefinitionString,
                                StringUtils.JsonType.JSON_OBJECT)) {

                    // The definition is persisted before "ff" is read, so a valid JSON object is
                    // kept even when the fetch frequency in it cannot be used.
                    preferenceManager.setAdDefinitionString(adDefinitionString);

                    Log.d(TAG, String.format("Fetched adSpec: %s", adDefinitionString));

                    adDefinitionObject = new JSONObject(adDefinitionString);

                    String frequency = adDefinitionObject.optString("ff");
                    if (frequency == null) {
                        return null;
                    }

                    // A non-numeric "ff" throws here. The catch below swallows it, so loadAdSpec
                    // is skipped and the stored definition only takes effect on the next load.
                    Integer fetchFrequency = Integer.valueOf(frequency);
                    preferenceManager.setAdDefinitionFetchFrequency(fetchFrequency);
                    /* use the new definition asap */
                    AdDelegate.loadAdSpec(context);
                }
            } catch (Exception e) {
            }
            // The launch counter is reset whether or not the fetch or parse succeeded. A failed
            // fetch therefore waits another full frequency cycle.
            preferenceManager.resetAdDefinitionLaunchCounter();
            return null;
        }
    }
}

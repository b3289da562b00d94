/*
 * Shows the screen that promotes the full version and sends the player to a store page when they
 * tap it. onStart looks up the views, attaches the click handler and starts an analytics session
 * that onStop ends. onClick uses the build's sku integer resource to choose the store, opens that
 * store's page for the full app, and logs one click-through event that records which store was
 * used.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FullVersionPromo extends Activity implements View.OnClickListener {
    private RelativeLayout mPurchaseAndroidMarket;
    private RelativeLayout mPurchasePayPal;
    private LinearLayout mFeaturesList;

    private static final String EVENT_FULL_PROMO_CLICK_THRU = "FullPromoClickThru";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.full_version_promo);
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    	// The views are looked up and the listeners attached in onStart rather than onCreate, so
    	// this runs again each time the activity comes back to the foreground.
    	mPurchaseAndroidMarket = (RelativeLayout)findViewById(R.id.purchaseAndroidMarket);
    	mPurchaseAndroidMarket.setOnClickListener(this);
    	mFeaturesList = (LinearLayout)findViewById(R.id.fullVersionFeatures);
    	mFeaturesList.setOnClickListener(this);
    	
    	FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
    }
    
    @Override
    public void onStop() {
    	FlurryAgent.onEndSession(this);
    	super.onStop();
    }
    
	public void onClick(View v) {
		Map<String, String> params = new HashMap<String, String>();
		// Both the purchase row and the features list lead to the same store link.
		if (v == mPurchaseAndroidMarket || v == mFeaturesList) {
			int sku = getResources().getInteger(R.integer.sku);
			// The sku resource is compared with enum ordinals, so the integer in resources must
			// match the position of the constant in Utils.SKU.
			if (sku == Utils.SKU.AMAZON_LITE.ordinal()) {
	            params.put("Market", "AmazonAppstore");
				String url = 
					getResources().getString(R.string.amazon_base_url) + getResources().getString(R.string.amazon_asin_full);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} else if (sku == Utils.SKU.GOOGLE_PLAY_LITE.ordinal()) {
	            params.put("Market", "GooglePlay");
		        Intent i = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=com.melvono.WordTwistPro"));
				startActivity(i);
			}
			// This is also logged when sku matches neither store; in that case no store opens and
			// params is empty.
			FlurryAgent.logEvent(EVENT_FULL_PROMO_CLICK_THRU, params);
		}
	}
}

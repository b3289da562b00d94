// Stand-in for Chartboost's delegate: overridable hooks with default answers.
package com.chartboost.sdk;

import android.view.View;

public class ChartBoostDelegate {
	public void didFailToLoadInterstitial() {
	}

	public boolean shouldDisplayInterstitial(View view) {
		return true;
	}

	public void didDismissInterstitial(View view) {
	}

	public void didCloseInterstitial(View view) {
	}

	public void didClickInterstitial(View view) {
	}
}

/*
 * Lets ad listeners read and replace an activity's full-screen ad adapter.
 */
package com.melvono.WordTwist.Core;

public interface FSAdShowingActivity {
	FSAdAdapter getmFullScreenAd();
	void setmFullScreenAd(FSAdAdapter adAdapter);
}

/*
 * A broadcast receiver whose handler returns at once, so delivered intents cause no work.
 */
package com.melvono.WordTwist.Core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Connectivity changes are currently ignored
	}
}

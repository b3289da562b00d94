// Stand-in for AdColony's setup: once configured, its video ad counts as ready; nothing is fetched.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
	static boolean sConfigured;

	public static void configure(Activity activity, String appVersion, String appId, String... zoneIds) {
		sConfigured = true;
	}
}

// Stand-in for the Flurry analytics agent: sessions and events go to the Android log; nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Every call only writes to the Android log and apiKey is ignored, unlike Flurry, which sends
 * sessions and events.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		logEvent(event, null, false);
	}

	public static void logEvent(String event, boolean timed) {
		logEvent(event, null, timed);
	}

	public static void logEvent(String event, Map<String, String> params) {
		logEvent(event, params, false);
	}

	public static void logEvent(String event, Map<String, String> params, boolean timed) {
		Log.i(TAG, "event: " + event + (params == null ? "" : " " + params) + (timed ? " (timed)" : ""));
	}

	public static void endTimedEvent(String event) {
		Log.i(TAG, "event ended: " + event);
	}

	public static void setGender(byte gender) {
		Log.i(TAG, "gender: " + gender);
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.i(TAG, "capture uncaught exceptions: " + capture);
	}
}

package com.melvono.WordTwist.Core;

import android.util.Log;

import com.melvono.WordTwistLite.BuildConfig;

/**
 * Debug messages are logged in debug builds only. Null messages are logged as "null".
 */
public class DebugLog {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (BuildConfig.DEBUG)
			Log.d(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

package com.melvono.WordTwist.Core;

import android.app.Application;

/**
 * The application class. Tracks whether an activity of the app is on screen, so that push
 * notifications are only posted while the user is elsewhere.
 */
public class WordTwist extends Application {
	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}

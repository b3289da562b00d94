// Stand-in for the Facebook SDK's activity helper: keeps an active session and reopens the one the user signed in to before.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;

public class UiLifecycleHelper {
	private final Activity mActivity;
	private final Session.StatusCallback mCallback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null)
			Session.setActiveSession(new Session(mActivity));
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null && session.getState() == SessionState.CREATED && session.hasToken())
			session.open(Collections.<String>emptyList(), mCallback);
	}

	public void onPause() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}

// Stand-in for the Facebook SDK session: no Facebook server; opening succeeds at once for the user in stubs/facebook.json.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {
	private static final String TOKEN = "permissions";
	private static Session sActiveSession;

	// The stored granted permissions play the part of the cached access token.
	private final SharedPreferences mPrefs;
	private final List<String> mPermissions = new ArrayList<String>();
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> mPermissions = Collections.emptyList();
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		public void setPermissions(List<String> permissions) {
			mPermissions = permissions;
		}

		public void setCallback(StatusCallback callback) {
			mCallback = callback;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}
	}

	public Session(Context context) {
		mPrefs = context.getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE);
		mPermissions.addAll(Arrays.asList(TextUtils.split(mPrefs.getString(TOKEN, ""), ",")));
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/** The open active session; else a new one, opened if the user signed in before or allowLoginUI; else null. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (sActiveSession != null && sActiveSession.isOpened())
			return sActiveSession;
		Session session = new Session(activity);
		if (!allowLoginUI && !session.hasToken())
			return null;
		setActiveSession(session);
		// No login UI is shown and the state never passes through OPENING, unlike the real SDK,
		// which opens its login screen when allowed and reports OPENING first.
		session.open(Collections.<String>emptyList(), callback);
		return session;
	}

	boolean hasToken() {
		return mPrefs.contains(TOKEN);
	}

	void open(List<String> permissions, StatusCallback callback) {
		if (callback != null)
			mCallbacks.add(callback);
		for (String permission : permissions) {
			if (!mPermissions.contains(permission))
				mPermissions.add(permission);
		}
		mPrefs.edit().putString(TOKEN, TextUtils.join(",", mPermissions)).commit();
		setState(SessionState.OPENED);
	}

	/** The state changes now; the callbacks hear of it on the main looper. */
	private void setState(final SessionState state) {
		mState = state;
		Handler handler = new Handler(Looper.getMainLooper());
		for (final StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
			handler.post(() -> callback.call(this, state, null));
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public SessionState getState() {
		return mState;
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		open(request.mPermissions, request.mCallback);
	}

	/**
	 * Every asked permission is granted at once and callbacks hear OPENED again, where the real
	 * SDK asks the user and reports OPENED_TOKEN_UPDATED.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		open(request.mPermissions, null);
	}

	public void close() {
		setState(SessionState.CLOSED);
	}

	public void closeAndClearTokenInformation() {
		mPrefs.edit().remove(TOKEN).commit();
		mPermissions.clear();
		close();
	}
}

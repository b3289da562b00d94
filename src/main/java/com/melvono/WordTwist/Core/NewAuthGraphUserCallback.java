/*
 * Handles a completed Graph API user request by copying the fields listed in
 * FBDelegate.FB_DATABASE_FIELDS into a map and uploading it on a background task. For a user
 * already logged in, the stored credentials are sent and the data is saved locally at once.
 * Otherwise a password is derived from the email, and an UploadListener waits for the server to
 * return a username in field "r", which then becomes the stored login. A failed new-user upload
 * clears the Facebook state and shows an alert through the host activity.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invoked when the Graph API request completes.
 * this class has an inner abstract class {@link UploadListener} which can be used for
 * completion business logic.
 *
 */
public class NewAuthGraphUserCallback implements Request.GraphUserCallback
{
	private static final String TAG = "NewAuthGraphUserCallback";
	private Activity mHostActivity;
	
	/**
	 * onComplete receives the server's JSON reply on the upload's background thread; the fields
	 * carry the credentials that reply belongs to.
	 */
	public abstract class UploadListener {
		protected String mUsername;
		protected String mPassword;
		protected PreferenceSystem mPs;

		public UploadListener(String username, String password, PreferenceSystem ps) {
			mUsername = username;
			mPassword = password;
			mPs = ps;
		}
		
		public abstract void onComplete(JSONObject data);
	}

	public NewAuthGraphUserCallback(Activity activity) {
		mHostActivity = activity;
	}

	@Override
	public void onCompleted(GraphUser user, Response response)
	{
		if (user == null) return;
		
		if (response.getError() == null) {
			PreferenceSystem ps = ObjectRegistry.Instance().getPreferenceSystem(mHostActivity);
			HashMap<String, String> fbUserDataMap = new HashMap<String, String>();
			String username = new String(), password;
			
			// Only non-null properties are copied, each through String.valueOf, so keys such as
			// "email" or "name" can be absent.
			for (String fieldName : FBDelegate.FB_DATABASE_FIELDS) {
				if (user.getProperty(fieldName) != null) {
					String value = String.valueOf(user.getProperty(fieldName));
					fbUserDataMap.put(fieldName, value);
				}
			}

			Log.d(TAG, "fbUserDataMap=" + fbUserDataMap.toString());

			if (ps.userIsLoggedIn()) {
				username = ps.getUsername();
				password = ps.getPassword();
				
				// Agnostic of the response here.
				new UploadFbUserData().execute(fbUserDataMap, username, password, null);
			} else {
				// A missing email becomes empty and is swapped for a fixed fallback string, so
				// encodePassword always gets non-empty input.
				String email = StringUtils.emptyIfNull(fbUserDataMap.get("email"));
				if (email.equals(new String()))
					email = "ilovewordtwist";
				password = StringUtils.encodePassword(email);

				// If necessary, we can save the credentials for next time.
				UploadListener callback = new UploadListener(username, password, ps) {
					@Override
					public void onComplete(JSONObject data) {
						// A null reply or a missing "r" counts as failure.
						if (data != null && !data.isNull("r")) {
							try {
								mUsername = String.valueOf(data.get("r"));
								mPs.setFacebookName(fbUserDataMap.get("name"));
								mPs.setFacebookConnected(true);
								// Local rows are keyed by the username returned by the server,
								// which is stored only after the insert succeeds.
								ObjectRegistry.Instance().getSQLiteManager(mHostActivity).getmFBDataAccessLayer().insertFbBasicUserData(mUsername, fbUserDataMap);
								mPs.setUsername(mUsername);
								mPs.setPassword(mPassword);
							} catch (JSONException je) { // Failure: clean up.
								cleanUpFailedConnect(je.getMessage());
							}
						} else {
							cleanUpFailedConnect("Failed to get a unique username.");
						}
					}
				};

				// this performs the network I/O and passes the response to the callback passed here.
				new UploadFbUserData().execute(fbUserDataMap, username, password, callback);
				// Returning here means the local save below runs only on the logged-in path; the
				// new-user path saves inside the callback.
				return;
			}

			ps.setFacebookName(fbUserDataMap.get("name"));
			ps.setFacebookConnected(true);
			SQLiteManager db = ObjectRegistry.Instance().getSQLiteManager(mHostActivity);
			FBDataAccessLayer dal = db.getmFBDataAccessLayer();
			dal.insertFbBasicUserData(username, fbUserDataMap);
		} else {
			Log.d(TAG, "fb error message=" + response.getError().getErrorMessage());
		}
	}

	/**
	 * Reloads preferences, clears the Facebook name, the connected flag and the active session,
	 * then posts the alert to the UI thread because it is called from the upload's background
	 * thread. The message is the fb_connect_failed text followed directly by the reason.
	 */
	private void cleanUpFailedConnect(String message) {
		PreferenceSystem ps = ObjectRegistry.Instance().getPreferenceSystem(mHostActivity);
		ps.loadPrefs();
		ps.setFacebookName(null);
		ps.setFacebookConnected(false);
		Session.setActiveSession(null);

		final String alertMessage = mHostActivity.getString(
				R.string.fb_connect_failed) + message;
		mHostActivity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mHostActivity)
					.setTitle(R.string.connect_using_facebook)
					.setMessage(alertMessage)
					.create()
					.show();
			}
		});
	}

	/**
	 * Arguments are positional: map, username, password, listener (which may be null). Each run
	 * builds its own FBConnectionUtils instead of using the one in ObjectRegistry, and the
	 * listener is called on the background thread.
	 */
	private class UploadFbUserData extends AsyncTask<Object, Void, Void> {
		private FBConnectionUtils fbc;

		@Override
		protected Void doInBackground(Object... obj) {
			fbc = new FBConnectionUtils(mHostActivity);
			@SuppressWarnings("unchecked")
			HashMap<String, String> fbUserDataMap = (HashMap<String, String>) obj[0];
			String username = (String) obj[1];
			String password = (String) obj[2];
			UploadListener callback = (UploadListener) obj[3];
			JSONObject data = fbc.uploadUserData(fbUserDataMap, username, password);

			if (callback != null)
				callback.onComplete(data);

			return null;
		}
	}
}

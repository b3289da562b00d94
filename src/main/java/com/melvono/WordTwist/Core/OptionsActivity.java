package com.melvono.WordTwist.Core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings screen that also signs the user out, tracks which settings changed and reports them to
 * Flurry as one event when the screen stops.
 */
public class OptionsActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	private static final String TAG = "OptionsActivity";
	/**
	 * Equals Activity.RESULT_FIRST_USER (1), so it cannot be confused with RESULT_OK (-1) or
	 * RESULT_CANCELED (0) in the caller's onActivityResult.
	 */
	public static final int RESULT_USER_SIGNED_OUT = 1;
	public static final String PREFERENCE_NAME = "WordTwistPrefs";

	public static final String EVENT_SETTINGS_CHANGED = "Settings_Changed";

	private PreferenceSystem mPrefs;
	/**
	 * Key is the preference key, value is its latest value as text; it is only filled while the
	 * listener is registered between onResume and onPause.
	 */
	private HashMap<String, String> mPrefsChangedMap;

	/**
	 * Set once in onCreate; every lookup of a notification preference is guarded by it because
	 * those preferences are only added when it is true.
	 */
	boolean mSupportsGcm;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Get a session, and start it
		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));

		// Get gender from the stored Facebook data to send stats to Flurry.
		FBDataAccessLayer fbDAL = ObjectRegistry.Instance()
				.getSQLiteManager(this).getmFBDataAccessLayer();

		// Any non-zero value is sent as 1; only 0 is sent as 0.
		int gender = fbDAL.getGender(FBDataAccessLayer.GENDER_FEMALE);
		if (gender == FBDataAccessLayer.GENDER_FEMALE) {
			FlurryAgent.setGender((byte) 0);
		} else {
			FlurryAgent.setGender((byte) 1);
		}

		FlurryAgent.setCaptureUncaughtExceptions(false);
		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		// Only sends an event when at least one tracked setting ended up changed since the last one
		// sent; a toggle flipped and flipped back leaves nothing to send.
		if (mPrefsChangedMap.size() > 0) {
			Log.d(TAG, "Logging changed preference(s): " + mPrefsChangedMap.toString());
			FlurryAgent.logEvent(EVENT_SETTINGS_CHANGED, mPrefsChangedMap);
			mPrefsChangedMap = new HashMap<String, String>();
		}

		// Close session
		FlurryAgent.onEndSession(this);

		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		WordTwist.activityResumed();

		// Forcibly reload preferences when the activity is resumed.
		mPrefs.loadPrefs();

		// Paired with the unregister in onPause, so changes made while the screen is not in front
		// are not recorded.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		WordTwist.activityPaused();

		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GCM compatibility
		mSupportsGcm = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO);

		// To keep things tidy we'll separate settings into three different
		// groups.
		addPreferencesFromResource(R.layout.preferences_section1);

		// Without this section, findPreference returns null for the notification keys, which is
		// why the summary helpers check mSupportsGcm first.
		if (mSupportsGcm) {
			// Notifications are supported on Froyo (API Level 8) and above
			// only.
			addPreferencesFromResource(R.layout.preferences_section2);
		}

		// The order of these calls is the order the sections appear on screen.
		addPreferencesFromResource(R.layout.preferences_section3);

		// New hash map to store preferences which have been changed. This map
		// will be sent to Flurry on this activity's onStop().
		mPrefsChangedMap = new HashMap<String, String>();

		// Reference the centralized PreferenceSystem for preference-related
		// stuff.
		mPrefs = ObjectRegistry.Instance().getPreferenceSystem(this);

		// Set the sign out preference
		Preference prefSignOut = findPreference("prefSignOut");
		// Always disable the preference by default
		prefSignOut.setEnabled(false);
		// The sign out item stays disabled unless a user is signed in; the summary then shows the
		// default text with the username appended after two spaces.
		if (mPrefs.userIsLoggedIn()) {
			// Enable the preference only if the user is currently signed in
			prefSignOut.setEnabled(true);
			// Use alternate description text for the sign out preference
			String summary = getString(R.string.pref_sign_out_desc_alt);
			summary = summary + "  " + mPrefs.getUsername();
			prefSignOut.setSummary(summary);
		}
		prefSignOut.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// False is returned only when there is no connection; true is returned as soon as
				// the dialog is shown, even if the user then answers no.
				boolean eventHandled = true; // Assume the best

				if (!Utils.hasConnectivity(OptionsActivity.this)) {
					// Attempting to sign out requires an Internet connection
					String message = getString(R.string.no_internet_connection);
					Toast toast = Toast.makeText(OptionsActivity.this, message,
							Toast.LENGTH_LONG);
					toast.show();
					eventHandled = false;
				} else {
					// Confirm with the user before signing them out.
					new AlertDialog.Builder(OptionsActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.confirm)
							.setMessage(R.string.dialog_confirm_sign_out)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Launching this task will
											// sign the user out and
											// unregister GCM
											new SignOutTask()
													.execute(new Void[0]);
										}
									}).setNegativeButton(R.string.no, null)
							.show();

				}
				return eventHandled;
			}
		});

		// Set the "rate" preference.
		Preference prefRate = findPreference("prefRate");
		if (prefRate != null) {
			// Make sure the preference is there before setting the listener
			prefRate.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// R.integer.sku is compared with enum ordinals, so reordering Utils.SKU
					// constants changes which store page opens.
					int sku = getResources().getInteger(R.integer.sku);
					// Open the Amazon app store marketplace page for the
					// WordTwist Full version
					if (sku == Utils.SKU.AMAZON_FULL.ordinal()) {
						String url = getResources().getString(
								R.string.amazon_base_url)
								+ getResources().getString(
										R.string.amazon_asin_full);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} else if (sku == Utils.SKU.AMAZON_LITE.ordinal()) {
						// Open the Amazon app store marketplace page for the
						// WordTwist Lite version
						String url = getResources().getString(
								R.string.amazon_base_url)
								+ getResources().getString(
										R.string.amazon_asin_lite);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} else if ((sku == Utils.SKU.GOOGLE_PLAY_LITE.ordinal())
							|| (sku == Utils.SKU.GOOGLE_PLAY_FULL.ordinal())) {
						// Open the Google Play Store page for this package
						Context context = getBaseContext();
						Intent rate_intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ context.getPackageName()));
						startActivity(rate_intent);

					}

					// Also returned for an unknown sku, in which case nothing is opened.
					return true; // Returning true indicates that the event
								 // was handled
				}
			});
		}

		// Set the Facebook "connected" preference
		Preference prefFBConnect = findPreference("prefFacebookConnected");
		// Disable the preference unless FB is connected
		prefFBConnect.setEnabled(false);
		Session session = Session.getActiveSession();
		// Enabled only when the stored flag and an open active session agree; if the connected
		// name is null, the summary from the layout is kept.
		if ((mPrefs.FBConnected) && (session != null) && (session.isOpened())) {
			prefFBConnect.setEnabled(true);
			// Show the connected name in the Facebook preference
			String fullName = mPrefs.getFBConnectName();
			if (fullName != null) {
				String summary = getString(R.string.pref_fbconnect_enabled_desc);
				summary = summary + "  " + fullName;
				prefFBConnect.setSummary(summary);
			}
		} else {
			// Use the "not logged in" description for the Facebook preference
			String summary = getString(R.string.pref_fbconnect_not_logged_in);
			prefFBConnect.setSummary(summary);
		}
		prefFBConnect
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(
							final Preference pref) {
						boolean eventHandled = true; // Assume the best

						// Confirm with the user before signing out of
						// Facebook.
						if (!Utils.hasConnectivity(OptionsActivity.this)) {
							// Attempting to sign out requires an Internet
							// connection
							String message = getString(R.string.no_internet_connection);
							Toast toast = Toast.makeText(OptionsActivity.this,
									message, Toast.LENGTH_LONG);
							toast.show();
							eventHandled = false;
						} else {
							new AlertDialog.Builder(OptionsActivity.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(R.string.confirm)
									.setMessage(R.string.fb_confirm_logout)
									.setPositiveButton(R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													// User has confirmed; sign
													// out.
													signOutOfFacebook(pref);
												}
											})
									.setNegativeButton(R.string.no, null)
									.show();
						}
						return eventHandled;
					}

				});

		// Show summaries matching the current notification settings
		updateNotifFreqSummary(mPrefs.getNotificationFrequency());

		updateNotifStyleSummary(mPrefs.getNotificationStyle());
	}

	/**
	 * Performs necessary actions to log the user out of Facebook.
	 * 
	 * @param pref
	 *            The calling preference. Used to disable the preference when
	 *            the user is successfully signed out.
	 */
	private void signOutOfFacebook(Preference pref) {
		// The stored flag and the item are cleared even when there is no active session; the toast
		// is shown only when a session was actually closed.
		mPrefs.setFacebookConnected(false);

		if (pref != null) {
			pref.setEnabled(false);
		}

		Session session = Session.getActiveSession();

		if (session != null) {
			session.closeAndClearTokenInformation();

			Session.setActiveSession(null);

			String message = this.getString(R.string.pref_logout_fb_toast);
			Toast toast = Toast
					.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Updates the summary text shown for the "Notification Frequency" list
	 * preference. This is done in a separate method like this really simply
	 * because the summary text depends on the current selection.
	 * 
	 * @param frequency
	 *            The new frequency that has been selected by the user.
	 */
	private void updateNotifFreqSummary(int frequency) {
		if (mSupportsGcm) {
			Resources r = getResources();
			String summary = new String();

			// Set the summary text that goes with the current selection.
			Preference prefNotificationFreq = findPreference(PreferenceSystem.PREF_NOTIFICATION_FREQ);
			// 0 means instant and -1 means never, which also blanks the style summary; any other
			// value is passed as the format argument, e.g. 6 fills R.string.pref_notification_desc
			// with 6.
			if (frequency == 0) {
				// Handle "Instant" mode
				summary = r
						.getString(R.string.pref_notification_desc_instant);
			} else if (frequency == -1) {
				// Handle the "Never" mode
				summary = r.getString(R.string.pref_notification_desc_disable);
				// Clear the notification style summary
				updateNotifStyleSummary(-1);
			} else {
				// Handle any other mode
				summary = r.getString(R.string.pref_notification_desc,
						frequency);
			}
			prefNotificationFreq.setSummary(summary);
		}
	}

	/**
	 * Updates the summary text shown for the "Notification Style" list
	 * preference. This is done in a separate method like this really simply
	 * because the summary text depends on the current selection.
	 * 
	 * @param style
	 *            The new notification style that has been selected by the user.
	 */
	private void updateNotifStyleSummary(int style) {
		if (mSupportsGcm) {
			String summary = new String();

			Preference prefNotificationStyle = findPreference(PreferenceSystem.PREF_NOTIFICATION_STYLE);

			// Update the summary for this preference.
			switch (style) {
			case 0:
				summary = getString(R.string.pref_notification_style_desc_silent);
				break;
			case 1:
				summary = getString(R.string.pref_notification_style_desc_vibration);
				break;
			case 2:
				summary = getString(R.string.pref_notification_style_desc_sound);
				break;
			case 3:
				summary = getString(R.string.pref_notification_style_desc_both);
				break;
			case -1:
				// Notifications disabled; clear the summary
				summary = new String();
				break;
			}

			prefNotificationStyle.setSummary(summary);
		}
	}

	/**
	 * The callback that is executed when a shared preference is changed.
	 * 
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		String newValue = new String();

		// Determine which preference changed and react accordingly.
		if (key.equals(PreferenceSystem.PREF_SOUNDS_ENABLED)) {
			newValue = String.valueOf(sharedPreferences.getBoolean(key, false));
		} else if (key.equals(PreferenceSystem.PREF_VIBRATE)) {
			newValue = String.valueOf(sharedPreferences.getBoolean(key, false));
		} else if (key.equals(PreferenceSystem.PREF_ACCEL_ROTATE)) {
			newValue = String.valueOf(sharedPreferences.getBoolean(key, false));
		} else if (key.equals(PreferenceSystem.PREF_ANIMATIONS)) {
			newValue = String.valueOf(sharedPreferences.getBoolean(key, false));
		} else if (key.equals(PreferenceSystem.PREF_NOTIFICATION_FREQ)) {
			// The notification frequency has been changed
			String freq = String.valueOf(sharedPreferences.getString(key, null));
			Preference prefNotificationStyle = findPreference(PreferenceSystem.PREF_NOTIFICATION_STYLE);
			// Update the style preference's summary text...
			if (freq.equals("-1")) {
				prefNotificationStyle.setEnabled(false);
				// Clear the preference summary
				updateNotifStyleSummary(-1);
			} else {
				prefNotificationStyle.setEnabled(true);
				// Restore the preference summary
				updateNotifStyleSummary(mPrefs.loadPrefs()
						.getNotificationStyle());
			}

			// Update the summary text that goes with the current selection.
			updateNotifFreqSummary(Integer.valueOf(freq));

			newValue = freq;
		} else if (key.equals(PreferenceSystem.PREF_NOTIFICATION_STYLE)) {
			// The notification style has been changed
			String style = String.valueOf(sharedPreferences
					.getString(key, null));

			// Update the summary text that goes with the current selection.
			updateNotifStyleSummary(Integer.valueOf(style));

			newValue = style;
		} else if (key.equals(PreferenceSystem.PREF_USERNAME)) {
			String username = sharedPreferences.getString(key, "");
			// Only a cleared username is recorded, as "false"; a non-empty username leaves
			// newValue empty and nothing is recorded.
			if (username.equals("")) {
				// The user has been logged out. Update the mPlayerSignedIn flag
				// to indicate the situation.
				newValue = String.valueOf(false);
				PreferenceSystem prefs = ObjectRegistry.Instance()
						.getPreferenceSystem(this);
				prefs.setMpSignedIn(false);
			}
		} else if (key.equals(PreferenceSystem.PREF_FACEBOOK_CONNECTED)) {
			// The value doesn't matter here; the Facebook connection was
			// changed, so record it as disconnected.
			newValue = String.valueOf(false);
		} else {
			// The preference that was modified isn't tracked; just log it.
			Log.d(TAG, "SharedPreferenceChanged: " + key);
			return;
		}

		// Update the hash map which is later sent to Flurry.
		if (!StringUtils.isEmptyOrNull(newValue)) {
			// ...but only if the new value is meaningful
			Set<String> skipSet = new HashSet<String>();
			// Multi-value settings always record their latest value.
			skipSet.add(PreferenceSystem.PREF_GAME_MODE);
			skipSet.add(PreferenceSystem.PREF_NOTIFICATION_FREQ);
			skipSet.add(PreferenceSystem.PREF_NOTIFICATION_STYLE);

			// For the boolean keys a second change means the value is back where it started, so
			// the entry is dropped; multi-value keys are overwritten with their latest value
			// instead.
			if (( ! skipSet.contains(key) ) && (mPrefsChangedMap.containsKey(key))) {
				// If the preference changed then switched back again we can
				// ignore the change. Remove the preference from the set.
				mPrefsChangedMap.remove(key);
			} else {
				mPrefsChangedMap.put(key, newValue);
			}
		}
	}

	/**
	 * The SignOutTask class is called from the Preference Activity to perform
	 * all operations needed to sign a user out of the game. This task provides
	 * a ProgressDialog that indicates progress to the user during this
	 * process. It also sets the sign-out result code.
	 */
	final class SignOutTask extends AsyncTask<Void, String, Void> {
		protected ProgressDialog mDialog;
		protected Preference mPrefSignOut;
		protected Preference mPrefSignOutFb;

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(OptionsActivity.this);
			// Not cancelable, so the user cannot interact with the screen until onPostExecute
			// dismisses it.
			mDialog.setCancelable(false);
			mDialog.show();

			// Looked up here on the UI thread so onPostExecute can use them without another
			// lookup.
			mPrefSignOut = findPreference("prefSignOut");
			mPrefSignOutFb = findPreference("prefFacebookConnected");
			super.onPreExecute();
		}

		/**
		 * Performs tasks that would otherwise freeze up the user interface if
		 * run in the game's main thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// First, reset the player's high score, awards and current points
			// total
			publishProgress(getString(R.string.pref_sign_out_progress1));
			AwardSystem awardSystem = ObjectRegistry.Instance()
					.getAwardSystem(OptionsActivity.this);
			// Points, high score and awards are reset before the credentials are cleared; each
			// step updates the dialog message first.
			awardSystem.resetPoints();
			awardSystem.resetHighScore();
			awardSystem.resetAwards();
			// Second, clear out our preference for username and password.
			// These change depending on the user who is signed in.
			publishProgress(getString(R.string.pref_sign_out_progress2));
			PreferenceSystem prefs = ObjectRegistry.Instance()
					.getPreferenceSystem(OptionsActivity.this);
			prefs.setUsername(new String());
			prefs.setPassword(new String());
			// Third, delete our GCM registration
			GCMDelegate.unregister(OptionsActivity.this);

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Each publishProgress call passes exactly one message.
			mDialog.setMessage(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Reuses the Facebook sign-out so the Facebook item is disabled as well as the sign
			// out item.
			OptionsActivity.this.signOutOfFacebook(mPrefSignOutFb);
			mDialog.dismiss();
			mPrefSignOut.setEnabled(false);

			// Display a message that the user has been signed out.
			String message = getString(R.string.pref_sign_out_toast);
			Toast toast = Toast.makeText(OptionsActivity.this, message,
					Toast.LENGTH_LONG);
			toast.show();

			// Lets the caller react to the sign-out once this screen closes.
			OptionsActivity.this.setResult(RESULT_USER_SIGNED_OUT);
			super.onPostExecute(result);
		}
	}
}

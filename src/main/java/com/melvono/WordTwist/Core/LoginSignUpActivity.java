/*
 * Runs the login/sign-up screen, where the user either types a username and password or starts
 * Facebook authentication. A click on the login button checks the username, encodes the password,
 * shows a progress dialog and starts a background task that asks ConnectionUtils to authenticate
 * or create the account. The result code decides whether the credentials are stored in
 * PreferenceSystem and the activity finishes with RESULT_USER_AUTHENTICATED. The attempted
 * credentials are kept in fields between the click and the task's completion. An analytics session
 * and a timed event cover the period between onStart and onStop.
 */
package com.melvono.WordTwist.Core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginSignUpActivity extends BaseActivity {
	public static final String TAG = "LoginSignUpActivity";
	public static final int REQUEST_LOGIN_SIGNUP = 12480;
	/**
	 * Passed to setResult when the server reports the user as created or authenticated.
	 */
	public static final int RESULT_USER_AUTHENTICATED = 29640;
	public static final String EVENT_SHOW_ACTIVITY = "ShowLoginSignupScreen";
	public static final String EVENT_CREATE_USER = "CreateNewUser";
	private static final int DIALOG_ACCOUNT_CREATED = 10;
	private static final int DIALOG_AUTHENTICATED = 20;
	/**
	 * DIALOG_LOGGING_IN is shown by executeSignUp and removed again in onPostExecute.
	 */
	private static final int DIALOG_LOGGING_IN = 30;
	private EditText mUserName;
	private EditText mPassword;
	private Button mFbConnect;
	private Button mLogin;
	private Button mCancel;
	private FBDelegateOld mFacebook;
	/**
	 * Set just before the background task starts and read in onPostExecute to store the
	 * credentials; mTryPassword holds the encoded form, not the typed text.
	 */
	private String mTryUsername;
	private String mTryPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_signup);
		
		// Created here because onActivityResult forwards every result to it, so it must exist
		// before any result arrives.
		mFacebook = new FBDelegateOld(this);
		reset();
		
		// Without connectivity the screen is still built, but the alert's OK button closes it.
		if (!Utils.hasConnectivity(this)) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.internet_required)
					.setMessage(R.string.status_not_connected)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
		// Logged as a timed event (true) and closed by endTimedEvent in onStop, so its duration
		// spans the time the screen is started.
		FlurryAgent.logEvent(EVENT_SHOW_ACTIVITY, true);
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.endTimedEvent(EVENT_SHOW_ACTIVITY);
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	/**
	 * Looks up the input fields and routes all three buttons to the shared handler, which
	 * dispatches on view id.
	 */
	private void reset() {
		mUserName = (EditText) findViewById(R.id.signupUserName);
		mPassword = (EditText) findViewById(R.id.signupPassword);
		
		mFbConnect = (Button) findViewById(R.id.signup_fb_connect);
		mFbConnect.setOnClickListener(handler);
		mLogin = (Button) findViewById(R.id.signup_login_signup);
		mLogin.setOnClickListener(handler);
		mCancel = (Button) findViewById(R.id.button_close_window);
		mCancel.setOnClickListener(handler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded regardless of request code, so the Facebook delegate can
		// complete its authorization.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.signup_fb_connect) {
				startFbAuthentication();
			} else if (v.getId() == R.id.button_close_window) {
				finish();
			} else if (v.getId() == R.id.signup_login_signup) {
				// executeSignUp returns false only when the username fails its format check; with
				// no connection it still returns true and sends nothing. For an overlong name,
				// both the length toast and this alphanumeric toast appear.
				boolean signedUp = executeSignUp();
				Context context = LoginSignUpActivity.this;
				
				if (!signedUp) {
					Toast.makeText(context, R.string.dialog_username_alphanumeric, Toast.LENGTH_SHORT).show();
				}
			} 
		}
	};
	
	/**
	 * Takes {username, encodedPassword}, runs the network call off the UI thread and returns one
	 * of the ConnectionUtils result codes.
	 */
	private class TaskLoginSignup extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... userPass) {
			// The product SKU integer resource is sent along with every request.
			int productSku = getResources().getInteger(R.integer.sku);
			return createUser(userPass[0], userPass[1], productSku);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			removeDialog(DIALOG_LOGGING_IN);
			Context context = LoginSignUpActivity.this;
			int duration;
			PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(context);
			
			try {
				String alertMessage = new String();
				
				// Created and authenticated share this branch: store the credentials, set the
				// signed-in flag, set the result code and greet the user, e.g. "<authenticated
				// text> alice!".
				if (result == ConnectionUtils.RESULT_USER_CREATED || result == ConnectionUtils.RESULT_AUTHENTICATED) {
					prefs.setUsername(mTryUsername);
					prefs.setPassword(mTryPassword);
					prefs.setMpSignedIn(true);
					setResult(RESULT_USER_AUTHENTICATED);
					String authenticated = getString(R.string.dialog_user_authenticated);
					alertMessage = String.format("%s %s!", authenticated, mTryUsername);
					duration = Toast.LENGTH_LONG;
					Toast.makeText(context, alertMessage, Toast.LENGTH_LONG).show();
				}

				// Both success codes also start GCM setup and close the screen; incorrect password
				// or any other code leaves the screen open with a short toast so the user can
				// retry.
				switch (result) {
				case ConnectionUtils.RESULT_USER_CREATED:
					Log.d(TAG, "User created: " + mTryUsername);
					GCMDelegate.initGcm(getApplicationContext());
					finish();
					break;
					
				case ConnectionUtils.RESULT_AUTHENTICATED:
					Log.d(TAG, "User authenticated: " + mTryUsername);
					GCMDelegate.initGcm(getApplicationContext());
					finish();
					break;
					
				case ConnectionUtils.RESULT_INCORRECT_PASSWORD:
					alertMessage = getString(R.string.dialog_incorrect_password);
					duration = Toast.LENGTH_SHORT;
					Toast.makeText(context, alertMessage, duration).show();
					break;
					
				default:
					alertMessage = getString(R.string.dialog_unknown_error);
					duration = Toast.LENGTH_SHORT;
					Toast.makeText(context, alertMessage, duration).show();
					break;
				}
			} catch (Exception e) {
			}
			
		}
	}

	private boolean executeSignUp() {
		boolean valid = true;
		String username = mUserName.getText().toString();
		String password = mPassword.getText().toString();
		
		// The network request and the create-user event only follow a valid username.
		boolean usernameOK = checkUserNameFormat(username);
		if (usernameOK) {
			if (Utils.hasConnectivity(this)) {
				showDialog(DIALOG_LOGGING_IN);
				// Encoded before being stored in mTryPassword and sent, so the request and the
				// saved preference both use the encoded form.
				password = StringUtils.encodePassword(password);
				mTryUsername = username;
				mTryPassword = password;
				new TaskLoginSignup().execute(new String[] { username, password });
			}
			// This event is logged for every valid username, even when there is no connection and
			// no request is made.
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("username", username);
			FlurryAgent.logEvent(EVENT_CREATE_USER, flurryParams, true);
		} else {
			valid = false;
		}
		return valid;
	}
	
	/**
	 * Returns true only for names no longer than ChallengeSystem.MAX_USERNAME_LENGTH that consist
	 * solely of ASCII letters, digits and underscores; an empty name fails because of the +
	 * quantifier. Example: "word_twist9" passes, "word-twist" fails.
	 */
	private boolean checkUserNameFormat(String userName) {
		boolean matches = false;

		if (userName.length() > ChallengeSystem.MAX_USERNAME_LENGTH) {
			Toast.makeText(this, R.string.username_too_long, Toast.LENGTH_SHORT).show();
		} else {
			String pattern = "^[A-Za-z0-9_]+$";
			Pattern r = Pattern.compile(pattern);
			Matcher m = r.matcher(userName);
			matches = m.matches();
		}

		return matches;
	}
	
	/**
	 * Runs on the background thread and returns the shared ConnectionUtils result code unchanged.
	 */
	private int createUser(String username, String encodedPassword, int productSku) {
		return ObjectRegistry.Instance().getConnectionUtils(this)
				.AuthenticateCreate(username, encodedPassword, productSku, true);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
		case DIALOG_ACCOUNT_CREATED:
			dialog = new AlertDialog.Builder(this)
          .setIcon(android.R.drawable.ic_dialog_info)
          .setTitle(R.string.success)
          .setMessage(R.string.login_account_created)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      			public void onClick(DialogInterface dialog, int which) {
      				finish();
      			}
      		})
          .show();
			break;
			
		case DIALOG_AUTHENTICATED:
			break;

		case DIALOG_LOGGING_IN:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.dialog_logging_in));
			// Cancelling only hides the spinner; the background task keeps running and
			// onPostExecute still handles its result.
			dialog.setCancelable(true);
			dialog.show();
			break;
		}
		
		return dialog;
	}
	
	/**
	 * The listener keeps the base onSuccess behaviour, then posts the toast with runOnUiThread so
	 * it shows on the UI thread whichever thread calls onSuccess, and closes the screen.
	 */
	private void startFbAuthentication() {
		final LoginSignUpActivity activity = this;
		FBDelegateOld.FBAuthListener authListener =
				mFacebook.new FBAuthListener(this) {
					@Override
					public void onSuccess(Bundle values) {
						super.onSuccess(values);
						
						LoginSignUpActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(activity, R.string.fb_connect_successful, Toast.LENGTH_SHORT).show();
							}});
						
						LoginSignUpActivity.this.finish();
					}};
		
		// The listener is built first, but authentication starts only when a connection exists.
		if (Utils.hasConnectivity(this)) {
			mFacebook.startAuthentication(authListener);
		} else {
			Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

}

/*
 * Connects the app user to Facebook through the dialog-based Facebook class it extends, and
 * records the result in the preference system. Token and expiry are reloaded from preferences
 * before every check. A user counts as authenticated only if the SDK session is valid and the
 * preferences say connected. startAuthentication shows a dialog whose button runs authorize. On
 * completion the profile is fetched, uploaded, saved to SQLite and the listener is told. Errors
 * and cancels go to cleanUpFailedConnect, which marks the preferences disconnected.
 * FBAuthListener's default success handler calls GCMDelegate.initGcm.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FBDelegateOld extends Facebook 
{
	private Activity mActivity;
	
	private PreferenceSystem mPrefs;
	
	/** Initializes FacebookDelegate with the passed in activity.
	 * 
	 * @param activity Handle of the calling activity.
	 */
	public FBDelegateOld(Activity activity)
    {
        // Instantiate FaceBook module and get a handle to the preferences.
        super(activity.getString(R.string.fb_app_id));
        mActivity = activity;
        mPrefs = ObjectRegistry.Instance().getPreferenceSystem(activity);

        // Set the facebook authentication token, if it is still good.
        loadAcessTokenFromPrefs();
    }

    /**
     * Both values are cleared first, so a zero expiry or null token in preferences leaves the SDK
     * with cleared values rather than stale ones.
     */
    private void loadAcessTokenFromPrefs()
    {
        // Reload the prefs, so we know we have the freshest token from Facebook.
        mPrefs.loadPrefs();

        // Reset all previous key-value pairs. Load user-specific key-value pairs only if a good token is found.
        setAccessExpires(0);
        setAccessToken(null);

        String access_token = mPrefs.FBAccessToken;
        long expires = mPrefs.FBAccessExpires;

        if(expires != 0) 
        {
        	setAccessExpires(expires);
        }

        if(access_token != null) 
        { 
        	setAccessToken(access_token); 
        }
	}

	public boolean isUserAuthenticated()
	{
        loadAcessTokenFromPrefs();

        // After cleanUpFailedConnect clears the connected flag, a still-valid SDK session no
        // longer counts as authenticated.
        return isSessionValid() && mPrefs.FBConnected;
	}

	public String getThisAccessToken() {
        // Reload the prefs, so we know we have the freshest token from Facebook.
        loadAcessTokenFromPrefs();

        // The token loaded from preferences, or null when none is stored.
        return getAccessToken();
	}

	public void startAuthentication(final FBAuthListener authListener)
	{
		// Users who are already authenticated see no dialog, and the listener is never called.
		if(!isUserAuthenticated())
		{
			TextView message = new TextView(mActivity);
			message.setText(Html.fromHtml(mActivity.getString(R.string.fb_pre_connect_message)));
	        message.setTextSize(18.0f);
	        message.setPadding(getDip(15), getDip(10), getDip(15), getDip(20));
	        message.setMovementMethod(new ScrollingMovementMethod());

			Drawable logo = mActivity.getResources().getDrawable(R.drawable.icon_facebook);
			// The cast requires the icon resource to be a bitmap drawable; it is then scaled to 50
			// dip square.
			Bitmap b = ((BitmapDrawable) logo).getBitmap();
			Drawable resizedLogo = new BitmapDrawable(Bitmap.createScaledBitmap(b, getDip(50), getDip(50), true));
	    	// There is only a positive button. Dismissing the dialog any other way leaves the
	    	// listener uncalled and the preferences unchanged.
	    	new AlertDialog.Builder(mActivity)
				.setIcon(resizedLogo)
				.setTitle(R.string.connect_using_facebook)
				.setView(message)
				.setPositiveButton(R.string.connect_now, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						authenticateUser(authListener);
					}
				}).create().show();
		}
	}
	
	/**
	 * Converts through Utils.getDip using this activity.
	 */
	private int getDip(int pixels)
	{
		return Utils.getDip(mActivity, pixels);
	}
	
	private void authenticateUser(final FBAuthListener authListener)
	{
		final FBDelegateOld delegate = this;
		
		String[] permissions = { "email","publish_stream", "user_birthday" };

		authorize(mActivity, permissions, new DialogListener()
		{
			@Override
			public void onComplete(Bundle values)
			{
				String token = delegate.getAccessToken();
				mPrefs.loadPrefs();
				
				HashMap<String, String> fbMap = new HashMap<String, String>();
				String[] fbFields = new String[]{
                        "id", "username", "email", "name", "first_name", "middle_name", "last_name", 
						"gender", "updated_time", "locale", "timezone", "birthday", "verified"};

				try 
				{
					Bundle params = new Bundle();
					params.putString("access_token", token);
					// Fetches the user's own profile with the new token. An IOException here goes
					// to the first catch.
					String responseStr = delegate.request("me", params, "GET");

					JSONObject response = new JSONObject(responseStr);
					
					// Only fields present in the response enter the map, so a missing email is a
					// missing key, not a null value.
					for(String field: fbFields) 
					{
						if(response.has(field))
							fbMap.put(field, response.getString(field));
					}
					
					JSONObject payload = new JSONObject();
					
					String[] fbMapKeys = fbMap.keySet().toArray(new String[]{});
					for (int i = 0; i < fbMapKeys.length; i++) 
					{
						String key = fbMapKeys[i];
						payload.put(key, fbMap.get(key));
					}

					FBConnectionUtils fbc = ObjectRegistry.Instance().getFBConnectionUtils(mActivity);
					// A logged-in user links Facebook to the existing account and the reply is
					// ignored. Otherwise the reply's "r" field becomes the new username.
					if(mPrefs.userIsLoggedIn())
					{
						fbc.uploadUserData(fbMap, mPrefs.getUsername(), mPrefs.getPassword());
					}
					else
					{
						// Password from the user's email address, or "ilovewordtwist" if there is none.
						String tempPass = fbMap.get("email");
						if(tempPass == null)
							tempPass = "ilovewordtwist";

						String password = StringUtils.encodePassword(tempPass);
						// If uploadUserData returns null, or the reply lacks "r", the exception
						// reaches a catch below. That leads to onFailure and the cleanup.
						mPrefs.setUsername(fbc.uploadUserData(fbMap, password).getString("r"));
						mPrefs.setPassword(password);
					}

					String name = fbMap.get("name");
					mPrefs.setFacebookName(name);
					mPrefs.setFacebookConnected(true);
					mPrefs.setFbAccessToken(token);

					// The row is keyed by the username now in preferences; for a new account, that
					// is the one just set.
					ObjectRegistry.Instance().getSQLiteManager(mActivity).getmFBDataAccessLayer().insertFbBasicUserData(mPrefs.getUsername(), fbMap);
					
					// The listener hears of success only after the preferences are marked
					// connected. Any exception above goes to onFailure and the cleanup instead.
					if(authListener != null)
						authListener.onSuccess(values);
				} 
				catch(IOException ioe) 
				{  
					if(authListener != null)
						authListener.onFailure(ioe);
					cleanUpFailedConnect(ioe);
				} 
				catch(JSONException e)
				{	
					if(authListener != null)
						authListener.onFailure(e);
					cleanUpFailedConnect(e);
				} 
				catch(Exception e)
				{
					if(authListener != null)
						authListener.onFailure(e);
					cleanUpFailedConnect(e);
				}
			}

			@Override
			public void onFacebookError(FacebookError error)
			{
				// The listener is notified before cleanup.
				if(authListener != null)
					authListener.onFailure(error);
				cleanUpFailedConnect(error);
			}

			@Override
			public void onError(DialogError e)
			{
				// The DialogError is wrapped so the listener and the cleanup both receive an
				// Exception carrying its message.
				Exception error = new Exception(e.getMessage());
				if(authListener != null)
					authListener.onFailure(error);
				cleanUpFailedConnect(error);
			}

			@Override
			public void onCancel()
			{
				if(authListener != null)
					authListener.onCancel();
				// A null exception means a cancel only resets the preferences and shows no alert.
				cleanUpFailedConnect(null);
			}
		});		
	}

	/**
	 * Reloads preferences before writing, then clears only the Facebook name and connected flag;
	 * the stored token and username are left alone. The alert appears only when there is an
	 * exception, with its message added if it has one.
	 */
	private void cleanUpFailedConnect(Exception exception)
	{
		mPrefs.loadPrefs();
		mPrefs.setFacebookName(null);
		mPrefs.setFacebookConnected(false);
		if(exception != null)
		{
			String alertMessage = mActivity.getString(R.string.fb_connect_failed);
			if(exception.getMessage() != null)
				alertMessage += "\n\nMessage:\t" + exception.getMessage();
			
			new AlertDialog.Builder(mActivity)
				.setTitle(R.string.connect_using_facebook)
				.setMessage(alertMessage)
				.create().show();
		}
	}

	@Override
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		// Passes the result unchanged to the SDK, which completes the authorize call started by
		// authenticateUser.
		super.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Logs errors under the tag "FacebookDelegate"; completion and cancel do nothing.
	 */
	public class SampleDialogListener implements Facebook.DialogListener
	{
		@Override
		public void onComplete(Bundle values) {
		}

		@Override
		public void onFacebookError(FacebookError fbe) {
			Log.i("FacebookDelegate", fbe.getMessage());
		}

		@Override
		public void onError(DialogError de) {
			Log.i("FacebookDelegate", de.getMessage());
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * An inner class, so it can only be created from an FBDelegateOld instance. It keeps the
	 * application context rather than the context passed in.
	 */
	public class FBAuthListener 
	{ 
		private Context mContext;
		
		public FBAuthListener(Context context)
		{
			mContext = context.getApplicationContext();
		}

		public void onSuccess(Bundle values)
		{
			GCMDelegate.initGcm(mContext);
		}
		
		public void onFailure(Exception error) { }
		
		public void onCancel() { }
	}
}

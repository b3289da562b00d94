// Stand-in for the old Facebook SDK client: no Facebook server; sign-in succeeds at once, opening the active com.facebook.Session too, and Graph reads come from stubs/facebook.json.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.Session;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	private String mAccessToken;
	private long mAccessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/** Signs in at once, with no login screen, into the token cache com.facebook.Session reads, and opens the active Session; the listener hears of it on the main looper. */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		activity.getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE).edit()
				.putString("permissions", TextUtils.join(",", permissions)).commit();
		Session.openActiveSession(activity, true, null);
		setAccessToken("standin-" + UUID.randomUUID());
		setAccessExpires(0);
		final Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/** Answers graphPath ("me") from the data file (System property facebook.data, default stubs/facebook.json). */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws MalformedURLException, IOException {
		try (Scanner in = new Scanner(new File(System.getProperty("facebook.data", "stubs/facebook.json")), "UTF-8")) {
			return String.valueOf(new JSONObject(in.useDelimiter("\\A").next()).opt(graphPath));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}

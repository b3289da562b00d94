// Stand-in for the Facebook SDK's Graph requests: no Facebook server; answers come from stubs/facebook.json, posts are recorded.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {
	/** The parameters of every Graph POST made, in order. */
	public static final List<Bundle> POSTED = Collections.synchronizedList(new ArrayList<Bundle>());

	private final Session mSession;
	private final Bundle mParameters;
	final Callback mCallback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	/** Only POST is used: graphPath "me/feed". */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mParameters = parameters;
		mCallback = callback;
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Response response = read(session, "me");
			callback.onCompleted(response.mBody instanceof JSONObject ? new GraphUser((JSONObject) response.mBody) : null, response);
		});
	}

	public static void executeMyFriendsRequestAsync(final Session session, final GraphUserListCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Response response = read(session, "friends");
			List<GraphUser> users = new ArrayList<GraphUser>();
			JSONArray friends = response.mBody instanceof JSONArray ? (JSONArray) response.mBody : new JSONArray();
			for (int i = 0; i < friends.length(); i++)
				users.add(new GraphUser(friends.optJSONObject(i)));
			callback.onCompleted(response.getError() == null ? users : null, response);
		});
	}

	/** Records the post and answers with a post id made from the user's id. */
	Response executeAndWait() {
		Response me = read(mSession, "me");
		if (me.getError() != null)
			return me;
		POSTED.add(mParameters);
		String id = ((JSONObject) me.mBody).optString("id") + "_" + POSTED.size();
		return new Response(new JSONObject(Collections.singletonMap("id", id)), null);
	}

	/** Reads one key of the data file (System property facebook.data, default stubs/facebook.json). */
	private static Response read(Session session, String key) {
		if (session == null || !session.isOpened())
			return new Response(null, "Session is not open");
		try (Scanner in = new Scanner(new File(System.getProperty("facebook.data", "stubs/facebook.json")), "UTF-8")) {
			return new Response(new JSONObject(in.useDelimiter("\\A").next()).get(key), null);
		} catch (Exception e) {
			return new Response(null, e.toString());
		}
	}
}

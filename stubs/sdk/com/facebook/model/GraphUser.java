// Stand-in for the Facebook SDK's user object: one user record of stubs/facebook.json.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
	private final JSONObject mData;

	public GraphUser(JSONObject data) {
		mData = data;
	}

	public String getId() {
		return mData.optString("id", null);
	}

	public String getName() {
		return mData.optString("name", null);
	}

	public String getFirstName() {
		return mData.optString("first_name", null);
	}

	public Object getProperty(String name) {
		return mData.opt(name);
	}

	@Override
	public String toString() {
		return mData.toString();
	}
}

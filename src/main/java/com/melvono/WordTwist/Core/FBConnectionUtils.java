/*
 * Sends Facebook-related data to a server whose address comes from string resources, using POST
 * requests from the ConnectionUtils base class. findFacebookFriends posts a JSON array of friend
 * identifiers with the stored username, password and app version code. It starts a
 * TaskHttpPostRequest that reports to the supplied callback. uploadUserData turns a field map into
 * JSON, Base64-encodes it and posts it, waiting for the reply. It returns the parsed reply, or
 * null when any step fails.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBConnectionUtils extends ConnectionUtils {
    public FBConnectionUtils(Context context) {
        super(context);
    }

    public void findFacebookFriends(Set<String> friends, OnTaskCompleted taskCompleted)
    {
        // The endpoint is the base URL resource followed by the friends path resource, joined with
        // no separator added.
        String url = mContext.getString(R.string.url_melvono);
        url += mContext.getString(R.string.url_fb_friends);
        
        try {
            JSONArray jsonArrayFriends = new JSONArray(friends);

            PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
            HashMap<String, String> postParams = new HashMap<String,String>();
            postParams.put("u", prefs.getUsername());
            postParams.put("p", prefs.getPassword());
            postParams.put("f", jsonArrayFriends.toString());
		    postParams.put("v", String.valueOf(ObjectRegistry.Instance().getVersionCode(mContext)));

		    // Only failures while building the parameters or starting the task reach the catch
		    // below. They are printed, and the callback is not called from here.
		    TaskHttpPostRequest task = new TaskHttpPostRequest(url, null, postParams, taskCompleted);
		    task.execute();
		} catch(Exception ex) {
		    ex.printStackTrace();
		}
	}

    /**
     * For a user with no earlier account: the previous username is empty, so "u" is posted as an
     * empty string.
     */
    public JSONObject uploadUserData(HashMap<String, String> result, String password)
    {
        return uploadUserData(result, new String(""), password);
    }

	public JSONObject uploadUserData(HashMap<String, String> result, String prevUsername, String password)
	{
		JSONObject ret = null;
		String url = mContext.getString(R.string.url_melvono);
        url += mContext.getString(R.string.url_fb_auth_create);

		try {
            JSONObject jsonUserData = new JSONObject();

			// Each map entry becomes a string property of the JSON object, in the HashMap's
			// iteration order.
			String[] fbMapKeys = result.keySet().toArray(new String[]{});
            for (int i = 0; i < fbMapKeys.length; i++) {
                String key = fbMapKeys[i];
                jsonUserData.put(key, result.get(key));
            }

			// The UTF-8 bytes keep non-ASCII names intact through the Base64 step.
			byte[] jsonDataBytes = jsonUserData.toString().getBytes("UTF8");
            HashMap<String, String> postParams = new HashMap<String,String>();
			postParams.put("u", prevUsername);
			postParams.put("p", password);
			// BASE64_MASK: URL-safe alphabet, no line wraps
			postParams.put("f", Base64.encodeToString(jsonDataBytes, BASE64_MASK));
			postParams.put("s", Integer.toString(getProductSku(mContext)));
			postParams.put("v", String.valueOf(ObjectRegistry.Instance().getVersionCode(mContext)));

			// Waits for the server's reply, unlike findFacebookFriends, which hands the request to
			// a task.
			String httpResponse = sendHttpPostRequest(url, null, postParams);

			// A reply that is not a JSON object throws here, so callers must be ready for a null
			// result.
			ret = new JSONObject(httpResponse);
		} 
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
		return ret;
	}
}

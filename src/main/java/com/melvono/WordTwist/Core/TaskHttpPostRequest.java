/*
 * Sends one form-encoded HTTP POST in the background and hands the response body to a listener on
 * the UI thread. doInBackground adds each header and turns every post parameter into a name-value
 * pair. It returns the body only for a 200 response that has an entity. Any other status, a
 * missing entity or an exception yields null.
 */
package com.melvono.WordTwist.Core;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TaskHttpPostRequest extends AsyncTask<Object, Object, Object> {

    private OnTaskCompleted mListener;

    private String mUrl;
    private Map<String, String> mHeaders;
    private Map<String, String> mPostParams;

    public TaskHttpPostRequest(String url, Map<String, String> headers, Map<String, String> postParams,
            OnTaskCompleted listener) {
        this.mListener = listener;
        this.mUrl = url;
        this.mHeaders = headers;
        this.mPostParams = postParams;
    }

    @Override
    protected Object doInBackground(Object... params) {
        String ret = null;
        HttpPost httpPost = new HttpPost(mUrl);
        // Null headers send none. mPostParams has no such check and must be non-null, though it
        // may be empty, which sends an empty form.
        if (mHeaders != null) {
            for (Map.Entry<String, String> e : mHeaders.entrySet()) {
                httpPost.addHeader(e.getKey(), e.getValue());
            }
        }

        // Keys are copied into an array and each value is fetched by its key, so {user=a, pw=b} is
        // sent as user=a&pw=b in the map's key order.
        String[] postParamKeys = mPostParams.keySet().toArray(new String[0]);
        int numParams = postParamKeys.length;
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(numParams);

        for (int i = 0; i < numParams; i++) {
            String key = postParamKeys[i];
            nameValuePairs.add(new BasicNameValuePair(postParamKeys[i], mPostParams.get(key)));
        }
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);

            HttpEntity entity = httpResponse.getEntity();
            if (null != entity && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                ret = EntityUtils.toString(entity);
            } else {
                ret = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Object o) {
        // The listener receives the body String, or null, typed as Object.
        mListener.onTaskCompleted(o);
    }
}

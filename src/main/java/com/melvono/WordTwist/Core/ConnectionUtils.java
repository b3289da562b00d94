/*
 * Builds request URLs for the game's server endpoints and sends them with Apache HttpClient. Each
 * URL is made from string resources, the stored username and password, and the app version code.
 * Replies come back as a raw body, an integer code or JSON. Every public call builds a query
 * string or a POST parameter map and goes through sendHttpGetRequest or sendHttpPostRequest. Both
 * return the body only on HTTP 200 and otherwise return null. Integer replies pass through
 * getUrlResponseCode, which maps anything non-numeric to -1, and list replies pass through
 * getJsonArrayFromResponse. Every call blocks while its request runs.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionUtils {

	/**
	 * Codes the server sends back as plain-text replies; getUrlResponseCode turns such a reply
	 * into an int that callers compare against these.
	 */
	public static final int RESULT_USER_CREATED = 10;
	public static final int RESULT_AUTHENTICATED = 20;
	public static final int RESULT_DUPLICATE_USERNAME = 110;
	public static final int RESULT_INVALID_USERNAME = 120;
	public static final int RESULT_INVALID_PASSWORD = 130;
	public static final int RESULT_INCORRECT_PASSWORD = 140;
	public static final int RESULT_INVALID_EMAIL = 150;
	public static final int RESULT_USER_DNE = 160;
	public static final int RESULT_AWARDS_SYNCED = 240;	
	public static final int RESULT_NO_RANDOM_AVAILABLE = 610;
	public static final int RESULT_CHALLENGE_SUCCESS = 510;
	public static final int RESULT_INVALID_CHALLENGE = 520;	
	
	/**
	 * Used for string resources, preferences, system services and the version code in every
	 * request.
	 */
	protected Context mContext;

	public ConnectionUtils(Context context) {
		mContext = context;
	}	

	/**
	 * Reads the SKU from the preference system of the given context, not from mContext.
	 */
	protected int getProductSku(Context context) {
		PreferenceSystem prefsSystem = ObjectRegistry.Instance()
				.getPreferenceSystem(context);
		return prefsSystem.getProductSku();
	}

	/**
	 * Returns the body only when there is an entity and the status is 200. Any other status, a
	 * missing entity or a protocol or I/O failure gives null after printing the stack trace.
	 * Callers therefore see the same null for a network failure and for a non-200 reply.
	 */
	protected String sendHttpGetRequest(String url, Map<String, String> headers) {		
		String ret = null;
		HttpGet httpGet = new HttpGet(url);
		// Null headers are allowed and mean no extra headers are sent.
		if(headers != null) {
			for(Map.Entry<String, String> e : headers.entrySet()) {				
				httpGet.addHeader(e.getKey(), e.getValue());
			}
		}
		
		try {
			// A new client is made on each call, so no cookie or connection state carries over
			// from one request to the next.
			HttpClient client = new DefaultHttpClient();			
			HttpResponse httpResponse = client.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			if(httpEntity != null) {
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ret = EntityUtils.toString(httpEntity);
				}				
			} else {
				ret = null;
			}
		} catch(ClientProtocolException cex){
			cex.printStackTrace();
		} catch(IOException ioex) {
			ioex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Same result rules as the GET path. However, postParams must not be null, because its key set
	 * is read unconditionally. Every exception, including encoding and runtime ones, is caught and
	 * gives null.
	 */
	protected String sendHttpPostRequest(String url, Map<String, String> headers, Map<String, String> postParams) {
		String ret = null;
		HttpPost postRequest = new HttpPost(url);
		if(headers != null) {
			for(Map.Entry<String, String> e : headers.entrySet()) {				
				postRequest.addHeader(e.getKey(), e.getValue());
			}
		}
		// Each map entry becomes one form field, and the fields follow the map's iteration order.
		String[] postParamKeys = postParams.keySet().toArray(new String[0]);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(postParamKeys.length);
		for(int i=0;i<postParamKeys.length;++i) {
			String key = postParamKeys[i];
			nameValuePairs.add(new BasicNameValuePair(postParamKeys[i], postParams.get(key)));
		}
		try {
			// Encodes the pairs as an application/x-www-form-urlencoded body.
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpClient client = new DefaultHttpClient();			
			HttpResponse httpResponse = client.execute(postRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			if(httpEntity != null) {
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ret = EntityUtils.toString(httpEntity);
				}				
			} else {
				ret = null;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Turns a GET reply into an int. A body that passes StringUtils.isInteger goes through
	 * Integer.parseInt; a null body or any other text leaves -1, so -1 means no usable code.
	 */
	private int getUrlResponseCode(String url, Map<String, String> headers) {
		int ret = -1;

		String result = sendHttpGetRequest(url, headers);

		if (result != null) {
			if (StringUtils.isInteger(result)) {
				ret = Integer.parseInt(result);
			}
		}

		return ret;
	}

	/**
	 * True only when the reply equals RESULT_AUTHENTICATED (20); any other code, including -1 from
	 * a failed request, gives false.
	 */
	public boolean AuthenticateUser(String userName, String password,
			int productSku) {
		int authStatus = AuthenticateCreate(userName, password, productSku,
				false);
		return authStatus == RESULT_AUTHENTICATED;
	}

	/**
	 * One endpoint serves both login and account creation; c=true is added only when createAcct is
	 * set. Returns the server code, or -1 when there is none.
	 */
	public int AuthenticateCreate(String userName, String password,
			int productSku, boolean createAcct) {
		
		String url = mContext.getString(R.string.url_melvono);
		url += mContext.getString(R.string.url_create_user);
		url += "?" + "u=" + userName;
		url += "&" + "p=" + password;
		url += "&" + "s=" + productSku;
		url += "&" + "v=" + ObjectRegistry.Instance().getVersionCode(mContext);

		if (createAcct) {
			url += "&" + "c=" + "true";
		}

		return getUrlResponseCode(url, null);
	}

	/**
	 * Returns -1 without sending anything when gameObj is null. Otherwise the game JSON goes
	 * Base64-encoded in c, with the stored credentials.
	 */
	public int sendChallenge(JSONObject gameObj) {
		int ret = -1;

		if (gameObj != null) {
			PreferenceSystem prefsSystem = ObjectRegistry.Instance()
					.getPreferenceSystem(mContext);
			String userName = prefsSystem.getUsername();
			String password = prefsSystem.getPassword();

			String url = mContext.getString(R.string.url_melvono);
			String gameData = gameObj.toString();
			// Encoded with BASE64_MASK, so the JSON text becomes one line of URL-safe characters
			// inside the query string.
			gameData = Base64.encodeToString(gameData.getBytes(), BASE64_MASK);

			url += mContext.getString(R.string.url_challenge);
			url += "?" + "c=" + gameData;
			url += "&" + "u=" + userName;
			url += "&" + "p=" + password;
			url += "&" + "v=" + ObjectRegistry.Instance().getVersionCode(mContext);

			ret = getUrlResponseCode(url, null);
		}

		return ret;
	}
	
	/**
	 * gameSummary must be non-null. A request is sent only for a positive game id; otherwise the
	 * result is -1. The hash in h comes from the same id and score that are sent as id and s.
	 */
	public int sendChallengeResponse(GameSummary gameSummary) {
		int ret = -1;
		
		int gameId = gameSummary.getGameId();
		if(gameId > 0) {
			PreferenceSystem prefsSystem = ObjectRegistry.Instance().getPreferenceSystem(mContext);
			String userName = prefsSystem.getUsername();
			String password = prefsSystem.getPassword();
			
			String url = mContext.getString(R.string.url_melvono);
			String challengeHash = StringUtils.hashChallengeResponse(gameId, gameSummary.getScore());
			
    		url += mContext.getString(R.string.url_challenge_response);
    		url += "?" + "id=" + gameId;
    		url += "&" + "u=" + userName;
    		url += "&" + "p=" + password;
    		url += "&" + "s=" + gameSummary.getScore();
    		url += "&" + "w=" + gameSummary.getNumWordsFound();    		
    		url += "&" + "h=" + challengeHash;
    		url += "&" + "v=" + ObjectRegistry.Instance().getVersionCode(mContext);

    		ret = getUrlResponseCode(url, null);
		}
		return ret;
	}
	
	/**
	 * Turns a reply into an array. A bare integer reply such as "520" becomes [{"code":"520"}], so
	 * callers get one type whether the server sends a code or a list. The code is stored as a
	 * string. Null input or malformed JSON gives null.
	 */
	private JSONArray getJsonArrayFromResponse(String result){
		JSONArray jsonArr = null;
		if (result == null){
			jsonArr = null;
		} else {
			try {
				if(StringUtils.isInteger(result)) {					
					JSONObject obj = new JSONObject();
					obj.put("code", result);
					jsonArr = new JSONArray();
					jsonArr.put(obj);
				} else {
					jsonArr = new JSONArray(result);
				}				
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		
		return jsonArr;
	}
	
	public JSONArray getChallenges() {		
		return getChallenges(false);
	}

	/**
	 * isActive is sent as "true" or "false", and the no-argument overload passes false. The reply
	 * is run through getJsonArrayFromResponse.
	 */
	public JSONArray getChallenges(boolean isActive) {		
		PreferenceSystem prefsSystem = ObjectRegistry.Instance().getPreferenceSystem(mContext);
		String userName = prefsSystem.getUsername();
		String password = prefsSystem.getPassword();
		
		// List reads build on the url_melvono_read base instead of url_melvono.
		String url = mContext.getString(R.string.url_melvono_read);
		url += mContext.getString(R.string.url_get_games);
		url += "?" + "u=" + userName;
		url += "&" + "p=" + password;
		url += "&" + "a=" + String.valueOf(isActive);
		url += "&" + "v=" + ObjectRegistry.Instance().getVersionCode(mContext);
		
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Response-Json-Array", "1");
		String result = sendHttpGetRequest(url, headers);
		
		return getJsonArrayFromResponse(result);
    }

	/**
	 * Sort order is read from the SortModeStats preference field and sent as s.
	 */
	public JSONArray getStats() {		
		PreferenceSystem prefsSystem = ObjectRegistry.Instance().getPreferenceSystem(mContext);
		String userName = prefsSystem.getUsername();
		String password = prefsSystem.getPassword();
		int sortMode = prefsSystem.SortModeStats;
		
		String url = mContext.getString(R.string.url_melvono_read);
		url += mContext.getString(R.string.url_get_stats);
		url += "?" + "u=" + userName;
		url += "&" + "p=" + password;
		url += "&" + "s=" + sortMode;
		url += "&" + "v=" + ObjectRegistry.Instance().getVersionCode(mContext);
		
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Response-Json-Array", "1");
		String result = sendHttpGetRequest(url, headers);
		
		return getJsonArrayFromResponse(result);
    }

	/**
	 * Sends only the given name and the version, with no password. Returns the raw body, or null.
	 */
	public String checkForChallenges(String userName) {
		String url = mContext.getString(R.string.url_melvono_read);
		url += mContext.getString(R.string.url_check);
		url += "?" + "u=" + userName;
		url += "&" + "v=" + ObjectRegistry.Instance().getVersionCode(mContext);
		
		return sendHttpGetRequest(url, null);
	}

	/**
	 * Language comes from a string resource and mode from the GameMode preference field. Returns
	 * the raw body, or null on failure.
	 */
	public String getRandomGame() {		
		PreferenceSystem prefsSystem = ObjectRegistry.Instance().getPreferenceSystem(mContext);
		String userName = prefsSystem.getUsername();
		String password = prefsSystem.getPassword();
		String language = mContext.getString(R.string.language);
		String gameMode = String.valueOf(prefsSystem.GameMode);

		String url = mContext.getString(R.string.url_melvono);
		url += mContext.getString(R.string.url_get_random);
		url += "?" + "u=" + userName;
		url += "&" + "p=" + password;
		url += "&" + "l=" + language;
		url += "&" + "m=" + gameMode;
		url += "&" + "v=" + ObjectRegistry.Instance().getVersionCode(mContext);
		
		return sendHttpGetRequest(url, null);
	}
	
	/**
	 * POSTs four fields. c is an MD5 digest over the key and the device id. d is a SHA-1 digest
	 * over the key and the current millisecond time, UTF-8 bytes Base64-encoded. t carries the
	 * same time used in d, and v the version code. The declared Exception covers the UTF-8
	 * conversion.
	 */
	public String getAdSpec() throws Exception {
	
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = StringUtils.emptyIfNull(tm.getDeviceId());

		String apiKey = "AD_SPEC_API_KEY_PLACEHOLDER";
		String clientId = StringUtils.getMd5Digest(apiKey, imei);
		String timeStamp = String.valueOf(System.currentTimeMillis());
		int appVersion = ObjectRegistry.Instance().getVersionCode(mContext);
		
		String digest = StringUtils.getSha1Digest(apiKey, timeStamp);
		digest = Base64.encodeToString(digest.getBytes("UTF-8"), BASE64_MASK);

		String url = mContext.getString(R.string.url_melvono_usainbolt);
		url += mContext.getString(R.string.url_ad_spec_registration);
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("d", digest);
		postParams.put("c", clientId);
		postParams.put("t", timeStamp);
		postParams.put("v", String.valueOf(appVersion));
		return sendHttpPostRequest(url, null, postParams);
	}

	/**
	 * Lower-cases the word and sends a request only if it is made of a to z letters alone.
	 * Example: "Cat" becomes "cat" and is looked up; "it's" or null returns null with no request.
	 * The resource URL is a format string that takes the word.
	 */
	public String getDefinition(String word) {		
		String definition = null;
		if(word != null) {
			word = word.toLowerCase();
			Pattern pattern = Pattern.compile("^[a-z]+$");
			if(pattern.matcher(word).matches()) {
				String wordDefinitionUrl = String.format(mContext.getString(R.string.url_get_definition), word);
				wordDefinitionUrl += "?" + "limit=4";
				wordDefinitionUrl += "&" + "useCanonical=true";
				
				Map<String, String> headers = new HashMap<String, String>();
				// Both the header name and its value come from string resources.
				headers.put(mContext.getString(R.string.wordnik_key_name), mContext.getString(R.string.wordnik_key_value));
				definition = sendHttpGetRequest(wordDefinitionUrl, headers);
			}
		}
		
		return definition;
	}

	/**
	 * Uses the same a-to-z filter as getDefinition. Returns the raw reply, or null when the word
	 * is rejected or the request fails.
	 */
	public String reportWord(String word) {
		String ret = null;
		if(word != null) {
			word = word.toLowerCase();
			Pattern pattern = Pattern.compile("^[a-z]+$");
			if(pattern.matcher(word).matches()) {
				String url = mContext.getString(R.string.url_melvono);
				url += mContext.getString(R.string.url_report_word);
				url += "?" + "w=" + word;
				url += "&" + "v=" + ObjectRegistry.Instance().getVersionCode(mContext);
				
				ret = sendHttpGetRequest(url, null);	
			}
		}
		
		return ret;
	}

	/**
	 * Adds only the parameters that apply: m only when gameMode is above zero, and u only when the
	 * stored username is not empty. Example: mode 0 with an empty username sends just ?v= and the
	 * version.
	 */
	public String checkRandomNeeded(int gameMode) {
		PreferenceSystem prefsSystem = ObjectRegistry.Instance().getPreferenceSystem(mContext);
		
		String url = mContext.getString(R.string.url_melvono);
		url += mContext.getString(R.string.url_need_random);
		url += "?v=" + ObjectRegistry.Instance().getVersionCode(mContext);
		url += gameMode > 0 ? "&m=" + gameMode : "";
		url += (prefsSystem.getUsername().equals("") ? "" : "&u=" + prefsSystem.getUsername());
		
		return sendHttpGetRequest(url, null);
	}

	/**
	 * awardsAchievedArr must be non-null. Returns the reply parsed as an object, or null when the
	 * request fails or the reply is not a JSON object.
	 */
	public JSONObject sendAwards(JSONArray awardsAchievedArr) {
		
		PreferenceSystem prefsSystem = ObjectRegistry.Instance().getPreferenceSystem(mContext);
		String userName = prefsSystem.getUsername();
		String password = prefsSystem.getPassword();
		
		JSONObject ret = null;
		
		try {
			String url = mContext.getString(R.string.url_melvono);
			String awardsArr = awardsAchievedArr.toString();
			// The hash is taken over the plain JSON text before the next line encodes it, so
			// swapping the two lines would hash the Base64 text instead.
			String hash = StringUtils.hashAwardArray(awardsArr);
			awardsArr = Base64.encodeToString(awardsArr.getBytes(), BASE64_MASK);
			
			url += mContext.getString(R.string.url_sync_awards);
			url += "?" + "v=" + ObjectRegistry.Instance().getVersionCode(mContext);

			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("aa", awardsArr);
			postParams.put("h", hash);
			postParams.put("u", userName);
			postParams.put("p", password);
			HashMap<String, String> headers = new HashMap<String, String>();
			// Only the version goes in the query string; the awards, hash and credentials travel
			// in the POST body.
			headers.put("Post-Params", "1");
			String strResponse = sendHttpPostRequest(url, headers, postParams);			
			
			if(strResponse != null) {
				ret = new JSONObject(strResponse);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Sends only the user name and parses the body directly as an array. Unlike
	 * getJsonArrayFromResponse, a bare integer reply fails to parse here and gives null.
	 */
	public JSONArray getAwardsFromServer() {
		PreferenceSystem prefsSystem = ObjectRegistry.Instance().getPreferenceSystem(mContext);
		String userName = prefsSystem.getUsername();
		
		JSONArray ret = null;
		
		try {
			String url = mContext.getString(R.string.url_melvono_read);
			url += mContext.getString(R.string.url_download_awards);
			url += "?" + "u=" + userName;
			url += "&" + "v=" + ObjectRegistry.Instance().getVersionCode(mContext);

			String strResponse = sendHttpGetRequest(url, null);			
			if(strResponse != null) {
				ret = new JSONArray(strResponse);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * POSTs the GCMRegistrar registration id with a SHA-1 digest over a fixed string, the user
	 * name and the version code. If the UTF-8 conversion fails, the digest is built from an empty
	 * byte array. The reply is passed through StringUtils.emptyIfNull.
	 */
	public String sendGcmRegistrationId() {
		PreferenceSystem prefsSystem = ObjectRegistry.Instance().getPreferenceSystem(mContext);
		String userName = prefsSystem.getUsername();
		String appVersion = String.valueOf(ObjectRegistry.Instance().getVersionCode(mContext));
		
		byte[] digestBytes = new byte[0];
		try {
			digestBytes = StringUtils.getSha1Digest("GCM_SECRET_PLACEHOLDER", userName, appVersion).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String digest = Base64.encodeToString(digestBytes, BASE64_MASK);
		
		String url = mContext.getString(R.string.url_melvono_usainbolt);	
		url += mContext.getString(R.string.url_gcm_register);
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("d", digest);
		postParams.put("r", GCMRegistrar.getRegistrationId(mContext));
		postParams.put("u", userName);
		postParams.put("v", appVersion);
		String ret = sendHttpPostRequest(url, null, postParams);
		return StringUtils.emptyIfNull(ret);
	}

	/**
	 * Shows a long toast using the application context rather than the caller's context.
	 */
	public static void showInternalServerErrorToast(Context context) {
		Toast.makeText(
				context.getApplicationContext(),
				context.getString(R.string.toast_internal_server_error),
				Toast.LENGTH_LONG).show();
	}
	
	public static final int RESULT_REPORT_SUCCESS = 2010;
	public static final int RESULT_REPORT_FAIL = 2020;
	
	/**
	 * Flags for android.util.Base64: 10 is URL_SAFE (8) plus NO_WRAP (2). The output is one line
	 * with no + or / characters.
	 */
	public static final int BASE64_MASK = 10;
}

/*
 * Starts and stops this device's push-message registration, using the preference system, a
 * connectivity check and the GCM registrar's local flag that records whether the app server holds
 * the registration ID. GCMIntentService handles the callbacks and calls initGcm again after an
 * unregistration.
 */
package com.melvono.WordTwist.Core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

/**
 * This delegate handles GCM init, unregister, etc. GCMIntentService handles received messages.
 */
public class GCMDelegate {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "GCMDelegate";
	public static final String SERVER_CODE_REG_SUCCESSFUL = "0";
	public static final String TYPE_NEW_CHALLENGE = "new_challenge";
    public static final String TYPE_CHALLENGE_RESPONSE = "challenge_response";
    public static final int NOTIFICATION_ID_MP_RESULT = 0;
	
	public static void initGcm(Context context) {
		PreferenceSystem ps = ObjectRegistry.Instance().getPreferenceSystem(context);
	    boolean hasConnectivity = Utils.hasConnectivity(context);	
	    String username = ps.getUsername();
	    
		String rid = GCMRegistrar.getRegistrationId(context);
		Log.d(TAG, String.format("Local reg ID: %s", rid));
		
		// Registration is tried only when there is a network and a non-empty stored username, and
		// only if the registrar does not already mark the ID as registered on the app server.
		if (hasConnectivity && !username.equals("")) {
			if (!GCMRegistrar.isRegisteredOnServer(context)) {
				Log.d(TAG, "Starting GCM registration attempt...");
				GCMRegistrar.register(context, SENDER_ID);
			} 
		} else {
			Log.d(TAG, "Not attempting to register with GCM. Connectivity: " + hasConnectivity + ", username: " + username);
			// Clearing the flag means a later call with a network and a username will try
			// registration again.
			GCMRegistrar.setRegisteredOnServer(context, false);
		}		
	}
	
    public static void unregister(Context context) {
        Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER").setPackage(context.getPackageName());
        // The pending broadcast stored under "app" is how the unregister request names the calling
        // application.
        unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(unregIntent);
    }
}

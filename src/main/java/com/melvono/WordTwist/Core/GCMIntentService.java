/*
 * Receives push messages and registration callbacks and turns challenge messages into a single
 * status-bar notification. onMessage applies the user's notification settings, a minimum gap in
 * minutes between notifications, the message type and the result code, and posts only when the
 * game activity is not visible. onRegistered sends the new ID to the app server through
 * ConnectionUtils and sets the registrar's registered-on-server flag from the reply. onError
 * clears that flag, and onUnregistered calls GCMDelegate.initGcm again.
 */
package com.melvono.WordTwist.Core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service handles all received messages, registering with Google w/ the senderID, etc.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	
    /**
     * The no-argument constructor registers with the single GCMDelegate.SENDER_ID.
     */
    public GCMIntentService() {
    	super(GCMDelegate.SENDER_ID);
    }
    
	public GCMIntentService(String... senderIds) {
		super(senderIds);
	}

    @Override
    protected void onError(Context context, String errorId) {
        // Clearing the flag lets the next initGcm call try registration again.
        GCMRegistrar.setRegisteredOnServer(context, false);
    }
    
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d(TAG, "GCM service got a message...");
    	PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(context).loadPrefs();
        if (prefs.NotificationEnabled) {
        	Date lastNotificationDate = prefs.getLastNotification();
        	// NotificationFreq is the minimum gap in minutes between two notifications.
        	int freqMinutes = prefs.NotificationFreq;
        	Date dateNow = Calendar.getInstance().getTime();
        	long timeSinceLastNotification;
        	if (lastNotificationDate == null) {
        		// With no earlier notification the gap is set to Integer.MAX_VALUE minutes, which
        		// is at least any int frequency, so the first message always passes the check.
        		timeSinceLastNotification = Integer.MAX_VALUE;
        	} else {
        		// Whole minutes, truncated: a gap of 90,000 ms gives 1 minute, so with a frequency
        		// of 2 the message is dropped.
        		timeSinceLastNotification = (dateNow.getTime() - lastNotificationDate.getTime()) / (1000 * 60);
        	}
        	if (timeSinceLastNotification >= freqMinutes) {
        		// The timestamp is saved before the payload is read, so a message that ends with
        		// no notification still starts a new waiting period.
        		prefs.setLastNotificationNow();
    	        NotificationManager mNotificationManager = 
    	            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	        
    	        int icon = R.drawable.icon;
    	    	long when = System.currentTimeMillis();
    	    	Bundle notificationData = intent.getExtras();
    	    	
    	    	// The extras carry the opponent under "u", the message type under "t" and the
    	    	// result code under "r".
    	    	String opponentUsername = notificationData.getString("u");
    	    	String notificationType = notificationData.getString("t");
    	    	String challengeResult = notificationData.getString("r");

    	    	String title = new String(), message = new String();
    	    	boolean usernameIsNull = (opponentUsername == null);
    	    	Log.d(TAG, String.format("ou: %s, t: %s, r: %s", opponentUsername, notificationType, challengeResult));
                // A type other than the two known ones leaves the title empty, so nothing is
                // posted.
                if (notificationType.equals(GCMDelegate.TYPE_NEW_CHALLENGE)) {
                	title = "New WordTwist Challenge!";
                	if (!usernameIsNull) {
                		message = String.format("%s %s", opponentUsername, context.getString(R.string.gcm_challenge));
                	} else {
                		message = context.getString(R.string.gcm_challenge_no_username);
                	}
                } else if (notificationType.equals(GCMDelegate.TYPE_CHALLENGE_RESPONSE)) {
	    	    	try {
		    	    	// Only result codes 1, 2 and 3 produce text; any other number or a value
		    	    	// that cannot be parsed returns without posting.
		    	    	switch (Integer.parseInt(challengeResult)) {
			    	    	case 1: //Win
			    	    		title = context.getString(R.string.gcm_title_win);
			    	    		if (!usernameIsNull) {
			    	    			// The format strings take the opponent's username as their
			    	    			// argument.
			    	    			message = String.format(context.getString(R.string.gcm_message_win), opponentUsername);
			    	    		} else {
			    	    			message = context.getString(R.string.gcm_message_win_no_username);
			    	    		}
			    	    		break;
			    	    	case 2: //Loss
			    	    		title = context.getString(R.string.gcm_title_loss);
			    	    		if (!usernameIsNull) {
			    	    			message = String.format(context.getString(R.string.gcm_message_loss), opponentUsername);
			    	    		} else {
			    	    			message = context.getString(R.string.gcm_message_loss_no_username);
			    	    		}
			    	    		break;
			    	    	case 3: //Tie
			    	    		title = context.getString(R.string.gcm_title_tie);
			    	    		if (!usernameIsNull) {
			    	    			message = String.format(context.getString(R.string.gcm_message_tie), opponentUsername);
			    	    		} else {
			    	    			message = context.getString(R.string.gcm_message_tie_no_username);
			    	    		}
			    	    		break;
			    	    	default: //Invalid
			    	    		return;
		    	    	}
	    	    	} catch(NumberFormatException e) {
	    	    		return;
	    	    	}
	    	    	
                }
                
                //If there's a title and a message AND the game isn't visible
                if (!(title.equals("")) 
                		&& !(message.equals("")) 
                		&& (WordTwist.isActivityVisible() != true)) { 
    	            // This is reached only with a non-empty title and message while the game
    	            // activity is not visible.
    	            Notification notification = new Notification(icon, message, when);
    	
    	            Context appContext = context.getApplicationContext();
    	            Intent notificationIntent = new Intent(context, Game.class);
    	            // These flags bring an existing Game activity to the front rather than
    	            // stacking a new copy.
    	            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
    	                                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
    	                                        Intent.FLAG_ACTIVITY_NEW_TASK);
    	            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
    	
    	            //set notification prefs
    	            if ((prefs.NotificationStyle & 2) > 0) //Sound
    	            	notification.defaults |= Notification.DEFAULT_SOUND;
    	            // NotificationStyle is read as bit flags: bit 2 adds sound and bit 1 adds
    	            // vibration, so 3 gives both, 1 gives vibration only and 0 neither.
    	            if ((prefs.NotificationStyle & 1) > 0) {//Vibrate
    	            	notification.defaults |= Notification.DEFAULT_VIBRATE;
    	            	notification.vibrate = new long[] {20,0,20};
    	            }
    	            // Auto-cancel removes the notification when it is tapped, and only-alert-once
    	            // keeps an update from sounding or vibrating again.
    	            notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    	
    	            notification.setLatestEventInfo(appContext, title, message, contentIntent);
    	            // A fixed ID means each new notification replaces the one before it.
    	            mNotificationManager.notify(GCMDelegate.NOTIFICATION_ID_MP_RESULT, notification);
                }
        	}
        }
    }
    
    @Override
	protected void onRegistered(Context context, String regId) {
    	Log.d(TAG, String.format("GCM responded with reg ID: %s", regId));
    	ConnectionUtils cu = ObjectRegistry.Instance().getConnectionUtils(context);
    	
		// The ID cannot reach the app server without a network, so the flag is cleared and a later
		// initGcm retries.
		if (!Utils.hasConnectivity(context)) {
			//Lost connection; cannot send to app server. Set registeredOnServer to false.
			Log.d(TAG, "Lost connectivity; cannot send reg ID to app server. Setting registeredOnServer = false");
			GCMRegistrar.setRegisteredOnServer(context, false);
		} else {
			//Send registration ID to app server
			String responseString = cu.sendGcmRegistrationId();
			Log.d(TAG, String.format("App server response: %s", responseString));
			
			//Parse response from app server
			JSONObject response = new JSONObject();
			try {
				// If parsing fails, response stays an empty object, so success reads as 0 and the
				// attempt counts as failed.
				response = new JSONObject(responseString);
			} catch(JSONException e) {
				e.printStackTrace();
			}
			int success = response.optInt("success");
			String message = new String(); 
			// The message is read only when success is positive; otherwise it stays empty.
			if (success > 0) {
				message = response.optString("message");
			}
			
	    	//If we got no response or bad response code, device is not registered on server.
			if (response.equals("") || !message.equals(GCMDelegate.SERVER_CODE_REG_SUCCESSFUL)) {
				Log.d(TAG, "Response from app server was bad. Setting registeredOnServer = false");
				GCMRegistrar.setRegisteredOnServer(context, false);
			} else {
				Log.d(TAG, "Successfully registered with app server.");
				Log.i(TAG, String.format("WordTwist has registered with Google Cloud Messaging!"));
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		}
    }

	@Override
	protected void onUnregistered(Context context, String oldRegId) {
		Log.d(TAG, String.format("Unregistered successfully: %s", oldRegId));
        // Running initGcm again can register at once if a network and a username are present.
        GCMDelegate.initGcm(context);
	}  
}

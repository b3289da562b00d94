/*
 * Handles the repeating alarm set from the main menu. For a user with a saved username it fetches
 * the challenge notification packet and posts a notification when the packet's last challenge date
 * is later than the one stored in preferences. The stored date is then moved forward, so a given
 * date triggers at most one notification. Tapping the notification opens MainMenuActivity with an
 * extra that makes it show the challenge list.
 */
package com.melvono.WordTwist.Core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intentReceiver) {
		Date prevLastChallenge;
		Date lastChallenge;
		NotificationManager notificationManager;
		Notification notification;
		CharSequence tickerText;
		CharSequence contentText;
		CharSequence contentTitle;
		long when;
		PendingIntent contentIntent;
		Intent notificationIntent;		
        
        try {
        	PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(context);
        	
        	// Reloaded so options changed since the last load, such as notification style and the
        	// stored date, apply to this run.
        	prefs.loadPrefs();
        	
        	if (!prefs.getUsername().equals("")) {
		    	ChallengeSystem challengeSystem = ObjectRegistry.Instance().getChallengeSystem(context);	    	        	
		    	ChallengePacket packet = challengeSystem.getNotificationPacket();		    	
		    	
		    	if(packet == null)
		    		return;
		    	
		    	lastChallenge = packet.getLastChallenge();		    	
		    	prevLastChallenge = prefs.getLastChallenge();
		    	
		    	// With no date in the packet nothing is posted.
		    	if(lastChallenge != null) {
			    	// The date of the last challenge is used to detect a new move
			    	if(null == prevLastChallenge) {
			    		// The first date seen only becomes the baseline: comparing it with itself
			    		// below gives false, so no notification is posted for it.
			    		prevLastChallenge = lastChallenge;
			    		prefs.setLastChallenge(prevLastChallenge);
			    	}
			    	
			    	// If the stored time is T1 and the packet holds a later T2, a notification is
			    	// posted and T2 stored; a later alarm still seeing T2 posts nothing.
			    	if(lastChallenge.after(prevLastChallenge)) { 
				        prefs.setLastChallenge(lastChallenge);
			    		
		    			// Get a reference to the NotificationManager:
		    			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    			
		    			// Instantiate the Notification:
		    			int icon = R.drawable.icon;
		    			tickerText = "WordTwist";
		    			when = System.currentTimeMillis();
		    			notification = new Notification(icon, tickerText, when);
		    			
		    			// Define the Notification's expanded message and Intent:
		    			contentTitle = "WordTwist Multiplayer";
		    			contentText = "It's your move!";
		    			notificationIntent = new Intent(context, MainMenuActivity.class);
		    			
		    			// Read by MainMenuActivity.onResume, which opens the challenge list and
		    			// then blanks this extra.
		    			notificationIntent.putExtra("start_activity", "ChallengeList");	    			
		    			notificationIntent.setFlags(0);
		    			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		    			
		    			// Sound style bit
		    			if((prefs.NotificationStyle & 2) > 0)
		    				notification.defaults |= Notification.DEFAULT_SOUND;
		    			// Vibrate style bit
		    			if((prefs.NotificationStyle & 1) > 0) {
		    				// NotificationStyle works as bits: value 1 or 3 adds vibration here,
		    				// and 2 or 3 adds sound above.
		    				notification.defaults |= Notification.DEFAULT_VIBRATE;	// requires VIBRATE permission
		    				notification.vibrate = new long[] {20, 0, 20};
		    			}
		    			
		    			// Removes the notification once it is tapped.
		    			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    			
		    			// Pass the Notification to the Notification Manager:	    
		    			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);    	
		    			// A fixed id means each new notification replaces the previous one instead
		    			// of stacking.
		    			int HELLO_ID = 1;
		    			notificationManager.notify(HELLO_ID, notification);
			    	}
		    	}
        	}
        } catch (Exception e) {
        	// Any failure, including a network error, is printed and this run ends without a
        	// notification.
        	e.printStackTrace();
        }        
	}
}

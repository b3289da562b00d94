/*
 * Runs the main menu. Every button and the full-version link share one click handler that starts
 * the matching activity, and a paused flag set on launch and cleared in onResume blocks a second
 * launch before the menu returns. onStart reloads preferences to show or hide the link; onResume
 * opens the challenge list when a notification asked for it and, for a user with a saved username
 * and connectivity, starts a background check of multiplayer challenges. That check updates the
 * multiplayer button's count, copies rank data into preferences and schedules or cancels the
 * repeating alarm that triggers NotificationReceiver. A Facebook auth listener uploads the user's
 * profile fields to the server.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.melvono.WordTwist.Core.Facebook.SessionEvents;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends Activity {
	/**
	 * This activity implements the main menu of the game, and thus provides
	 * the logic for menu selections.
	 */
	
	private Facebook mFacebook;		
	
	// The view
	private Button mButtonNewGame;
	private Button mButtonMultiplayer;
	private Button mButtonInstructions;
	private Button mButtonAwards;
	private Button mButtonOptions;
	private Button mButtonQuit;
	private TextView mFullVersionLink;
	
	/**
	 * True from onPause until onResume, and also set right after a menu button starts an activity,
	 * so taps made before the menu is back in front are ignored.
	 */
	private boolean mPaused;
	    	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainmenu);
		
		mButtonNewGame = (Button) findViewById(R.id.menuNewGame);
		mButtonMultiplayer = (Button) findViewById(R.id.menuMultiplayer);
		mButtonInstructions = (Button) findViewById(R.id.menuInstructions);		
		mButtonAwards = (Button) findViewById(R.id.menuAwards);
		mButtonOptions = (Button) findViewById(R.id.menuOptions);
		mButtonQuit = (Button) findViewById(R.id.menuQuit);
		
		// This link is only visible when app is free and is only invisible when paid
		mFullVersionLink = (TextView) findViewById(R.id.fullVersionLink);
		
		mButtonNewGame.setOnClickListener(handler);
		mButtonMultiplayer.setOnClickListener(handler);
		mButtonInstructions.setOnClickListener(handler);
		mButtonAwards.setOnClickListener(handler);
		mButtonOptions.setOnClickListener(handler);
		mButtonQuit.setOnClickListener(handler);
		mFullVersionLink.setOnClickListener(handler);
	} // end of onCreate()
	// ======================================================================
	
	@Override
    protected void onStart() {
        super.onStart();    
        
        PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);
        // Reloaded on every start so a FullVersion change made in another activity decides the
        // link's visibility when the menu is shown again.
        prefs.loadPrefs();
                
        if (prefs.FullVersion) {
        	mFullVersionLink.setVisibility(View.GONE);
        } else {        
        	mFullVersionLink.setVisibility(View.VISIBLE);        
        }
    }
	
	@Override
	protected void onPause() {
		super.onPause();		
		mPaused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		mPaused = false;
		
		// Start the Multiplayer challenge activity if notification intent sent
		Bundle bundle = this.getIntent().getExtras();		
		if (bundle != null) {
			// The extra is put on the notification intent by NotificationReceiver.
			if (bundle.containsKey("start_activity") 
					&& bundle.getString("start_activity").equals("ChallengeList")) {
				// Blanked on the activity's own intent so a later onResume with the same intent
				// does not open the challenge list again.
				this.getIntent().putExtra("start_activity", "");
				
				// Start activity for multiplayer challenges
				Intent i = new Intent(this, ChallengeTabHostActivity.class);
		        startActivity(i);				
			}
		}
        
        // Check for multiplayer moves and update if needed
		ConnectionUtils connectionUtils = ObjectRegistry.Instance().getConnectionUtils(this);
		PreferenceSystem prefs = new PreferenceSystem(this);
        // The check needs a saved username and a network connection; with an empty username
        // nothing is fetched.
        if (!prefs.getUsername().equals("") && Utils.hasConnectivity(this)){
        	new TaskCheckChallenges().execute(prefs.getUsername());
        }
	}	
	
	// =========================================
	// Listeners (e.g., button clicks, etc.)
	// =========================================
	View.OnClickListener handler = new View.OnClickListener() {
        public void onClick(View v) {        

        		Context context = getBaseContext();        	
        		
        		// Ignored while paused, for example a second tap that lands after startActivity
        		// but before onPause runs.
        		if (!mPaused) {
        			switch (v.getId()) {
        				case R.id.menuNewGame:
			        	{
			        		// Reload preferences before starting the game
			        		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(context);
			        		prefs.loadPrefs();
			        		
			        		Intent i = new Intent(context, Game.class);
			        		
			        		i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);			        		
			        		startActivity(i);
			        		mPaused = true;
			        	}
			        	break;
			        	
        				case R.id.menuMultiplayer:
			        	{
			        		Intent i = new Intent(context, ChallengeTabHostActivity.class);
			        		startActivity(i);
			        		mPaused = true;
			        	}
			        	break;
			        	
        				case R.id.menuInstructions:
			        	{
			        		Intent i = new Intent(context, InstructionsActivity.class);
			        		startActivity(i);
			        		mPaused = true;
			        	}
			        	break;
			        	
        				case R.id.menuAwards:
		        	{
		        		Intent i = new Intent(context, AwardsActivity.class);
		        		startActivity(i);
			        	mPaused = true;
		        	}        	
		        	break;       
		        
        				case R.id.menuOptions:
			        	{
			        		Intent i = new Intent(context, OptionsActivity.class);
			        		startActivity(i);
			        		mPaused = true;
			        	}
			        	break;
			        	
        				case R.id.menuQuit:
			        	{
			        		// Quit only finishes this activity; mPaused is left as it was.
			        		finish();
			        		break;
			        	}    	
        				case R.id.fullVersionLink:        					
			        	{
			        		Intent i = new Intent(context, FullVersionPromo.class);
			        		startActivity(i);
			        		mPaused = true;
			        	}        
			        	break;
			        } // End of switch
        		} // End of if (!mPaused)
        	
        } // End of onClick()
        
	}; // End of handler (OnClickListener)
	
    public class SampleAuthListener implements SessionEvents.AuthListener {
     
        /**
         * Acts only when a session exists and is valid: requests the "me" object, copies each
         * top-level key and its string value into a map, and uploads it with the stored username
         * and password. Any JSON or network error is printed and the upload skipped.
         */
        public void onAuthSucceed() {
    	
        	// Sync the Facebook user with the server
    		FBConnectionUtils connectionUtils = new FBConnectionUtils(getBaseContext());    		
    		
    		if (mFacebook != null && mFacebook.isSessionValid()) {    			
	    		try {
			        String meResponse = mFacebook.request("me");    		        
			        JSONObject me = new JSONObject(meResponse);
			        HashMap<String, String> fbUserDataMap = new HashMap<String, String>();
			        for (Iterator<String> keys = me.keys(); keys.hasNext();) {
			        	String key = keys.next();
			        	fbUserDataMap.put(key, me.getString(key));
			        }
			        PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(getBaseContext());
			        connectionUtils.uploadUserData(fbUserDataMap, prefs.getUsername(), prefs.getPassword());    		    			        			
	    		} catch (JSONException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {				
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}    		    		    		
    		}
       }
     
        public void onAuthFail(String error) {
        }
    }
 
    public class SampleLogoutListener implements SessionEvents.LogoutListener {
        public void onLogoutBegin() {
        }
        
        public void onLogoutFinish() {
        }    	
    }
	
	/**
	 * Fetches the challenge notification packet off the UI thread and applies it on the UI thread
	 * in onPostExecute; a null result leaves the menu and preferences unchanged.
	 */
	private class TaskCheckChallenges extends AsyncTask {
		protected Object doInBackground(Object... params) {    
			
        	ChallengeSystem challengeSystem = ObjectRegistry.Instance().getChallengeSystem(getBaseContext());    	    		
        	
        	// Only fetch the lightweight notification packet
        	ChallengePacket packet = challengeSystem.getNotificationPacket(); 
        	
        	if(packet == null)
        		return null;        		
        	
        	return packet;
    	}
    	
    	protected void onPostExecute(Object obj) {
    	
    			if(obj != null) {        		
    				// Any exception while applying the packet is caught and dropped, leaving the
    				// remaining updates undone.
    				try {
	    			Context context = getBaseContext();
	    			ChallengePacket packet = (ChallengePacket)obj;
	    			
	    			// Update the number of active games in progress in the main menu's button	    			
	    			int active = packet.getActive();
	    			
	    			// With 3 active games the button reads its label followed by " (3)"; zero
	    			// restores the plain label.
	    			if (active > 0)
	    				mButtonMultiplayer.setText(getText(R.string.menuMultiplayer) + " (" + active + ")");
	    			else
	    				mButtonMultiplayer.setText(getText(R.string.menuMultiplayer));
	    			
	        		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(getBaseContext());
	        		prefs.setUserRank(packet.getUserRank());
	        		prefs.setMultiplayerWins(packet.getMultiplayerWins());
	        		prefs.setNextRank(packet.getNextRank());	        		
	        		// Stores the baseline date that NotificationReceiver compares against to
	        		// detect a new move.
	        		prefs.setLastChallenge(packet.getLastChallenge());
	        		
	        		// Set any notification alarms
	        		Calendar cal = Calendar.getInstance();
	        		int minutesInterval = prefs.NotificationFreq; 	 
	        		
		    		Intent intent = new Intent(context, NotificationReceiver.class);
		    		// Request code 0 and the same receiver intent yield the same PendingIntent
		    		// each time, so a new alarm replaces the previous one and cancel matches it.
		    		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);	 
		    		
		    		if (prefs.NotificationEnabled) {    		
		    			// For 15 minutes this is 900000 ms; the first alarm fires one interval
		    			// from now, then repeats about every interval since the timing is inexact.
		    			long intervalMilliSeconds = minutesInterval * 60 * 1000;
		    			// RTC does not wake the device; an alarm due while it sleeps is delivered
		    			// when it next wakes.
		    			am.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis() + intervalMilliSeconds, intervalMilliSeconds, sender);
		    		}	        		
		    		else
			    		am.cancel(sender);	        	
    				} catch (Exception e) {
    				}
    			}
    	}
	}	
}

/*
 * Controls the challenge overlay inside the Game activity. allocate looks up the overlay's views
 * in Game. show displays the overlay, fills the opponent autocomplete from past opponents and
 * starts an authentication whose result reveals the submit button. Submit passes the typed
 * destination to Game.submitChallenge, and cancel hides the overlay. release drops the view
 * references, and the authentication callback checks for this before it touches them.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GameChallengeScreen extends BaseController {
	private Context mContext;
	private Game mGame;
	private LinearLayout mChallengeOpaqueOverlay;	
    private RelativeLayout mChallengeLayout;
    private EditText mChallengeUsername;
	private TextView mChallengeAuthStatus;
    private AutoCompleteTextView mChallengeDestination;
    private Button mChallengeSubmit;
    private Button mChallengeCancel;
    
    /**
     * Clicks on summaryDefine and on the username field do nothing.
     */
    View.OnClickListener handler = new View.OnClickListener() {
    	public void onClick(View v) {
    		int id = v.getId();
    		switch(id) {        	
    		case R.id.summaryDefine:
	    		    break;
    		case R.id.challengeSubmit:
    			String userDestination = mChallengeDestination.getText().toString();
    			// The destination text is passed as typed; the button is visible only after
    			// authentication succeeds.
    			mGame.submitChallenge(userDestination);
    			break;
    		case R.id.challengeCancel:
    			hide();
    			break;
    		default:
    			break;
    		}
    	}
    };
    
	public GameChallengeScreen(Context context, Game game) {
		mContext = context;
		mGame = game;
		// hide calls allocate, so Game's content view must already contain these IDs when this
		// object is built.
		hide();
	}
	
	public void allocate() {		
        mChallengeOpaqueOverlay = (LinearLayout)mGame.findViewById(R.id.challengeOpaqueOverlay);
		mChallengeLayout = (RelativeLayout) mGame.findViewById(R.id.challengeLayout);
	    mChallengeUsername = (EditText) mGame.findViewById(R.id.challengeUserName);
	    mChallengeUsername.setOnClickListener(handler);
	    mChallengeAuthStatus = (TextView) mGame.findViewById(R.id.challengeAuthStatus);
	    mChallengeDestination = (AutoCompleteTextView) mGame.findViewById(R.id.challengeDestination);
	    // Because hide calls allocate, every hide also empties the destination field.
	    mChallengeDestination.setText(new String());
	    mChallengeSubmit = (Button) mGame.findViewById(R.id.challengeSubmit);
	    mChallengeSubmit.setOnClickListener(handler);
	    mChallengeCancel = (Button) mGame.findViewById(R.id.challengeCancel);
	    mChallengeCancel.setOnClickListener(handler);        
	}
	
	/**
	 * After this, the authentication callback's null check keeps a late result from touching
	 * views.
	 */
	public void release() {
		mChallengeOpaqueOverlay = null;
		mChallengeLayout = null;
		mChallengeUsername = null;
		mChallengeAuthStatus = null;
		mChallengeDestination = null;
		mChallengeSubmit = null;
		mChallengeCancel = null;
	}
	
	public void show() {
		super.show();
		mGame.hideFlash();
		ObjectRegistry objReg = ObjectRegistry.Instance();				
		mChallengeOpaqueOverlay.setVisibility(View.VISIBLE);
		mChallengeLayout.setVisibility(View.VISIBLE);
		// Submit stays hidden until AuthResultHandler reports success.
		mChallengeSubmit.setVisibility(View.INVISIBLE); //Show submission if authenticated by server
		mChallengeAuthStatus.setText(R.string.status_authenticating);
		mChallengeAuthStatus.setTextColor(Color.YELLOW);
		PreferenceSystem prefs = objReg.getPreferenceSystem(mContext);
		prefs.loadPrefs();
		SQLiteManager sqlManager = objReg.getSQLiteManager(mContext);
		// Past opponents feed the autocomplete, and a threshold of 1 shows suggestions after the
		// first typed character.
		ArrayList<String> opponents = sqlManager.getUniqueOpponents();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>
			(mContext, R.layout.list_item, opponents);
		mChallengeDestination.setAdapter(adapter);
		mChallengeDestination.setThreshold(1);
		// Without a network no authentication starts, so submit stays hidden.
		if (Utils.hasConnectivity(mContext))
			authenticateUser(prefs.getUsername(), prefs.getPassword());
		else {
			mChallengeAuthStatus.setText(R.string.status_internet_unavail);
			mChallengeAuthStatus.setTextColor(Color.RED);
		}
		mChallengeUsername.setText(prefs.getUsername());
	}
	
	public void hide() {
		allocate(); //Look the views up again before hiding them
		mChallengeLayout.setVisibility(View.GONE);
		mChallengeOpaqueOverlay.setVisibility(View.INVISIBLE);
		mChallengeLayout.setVisibility(View.INVISIBLE);
		mGame.hideFlash();
		super.hide();
	}
	
	//Authenticate the user and display the result.
    private void authenticateUser(String username, String password) {    	
    	// An empty username opens the login screen instead of authenticating, which leaves submit
    	// hidden.
    	if (username.equals("")) {
			mGame.showLogin();
    	} else {
    	    AuthResultHandler resultHandler = new AuthResultHandler();    	    
    	    AuthenticateUserTask authTask = new AuthenticateUserTask(mContext, resultHandler);
    	    // The task reports its result to AuthResultHandler.handle, which updates the status
    	    // label.
    	    authTask.execute(username, password);
    	}
    }
    
    private class AuthResultHandler implements AuthResultCommand {
		@Override
		public void handle(String result) {
			// Only the exact string "success" counts as authenticated.
			boolean status = result.equals("success");
			
		    // mChallengeAuthStatus is null after release, so a result that arrives late is
		    // ignored.
		    if (mChallengeAuthStatus != null) {
			    if (status) {
			    	String msg = mContext.getString(R.string.status_user_authenticated);
			    	mChallengeAuthStatus.setText(msg);
			    	mChallengeAuthStatus.setTextColor(Color.GREEN);
			    	mChallengeSubmit.setVisibility(View.VISIBLE);
			    } else { //failed
			    	String msg = mContext.getString(R.string.status_not_authenticated);
			    	mChallengeAuthStatus.setText(msg);
			    	mChallengeAuthStatus.setTextColor(Color.RED);
			    }
		    }
		}     
    }
}

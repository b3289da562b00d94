/*
 * Shows the player's multiplayer challenge games fetched from a server, opens a summary panel for
 * one game, and from there accepts it, starts a rematch, or asks for a random game. Every onResume
 * calls reset, which rebinds views and empties the game lists, and then initialize, which runs
 * TaskGetGamesList. That result goes through getAuthenticatedList into mGamesAll and then into
 * displayGamesList, which builds mGamesVisible and mListItems side by side, so list row pos is
 * mGamesVisible.get(pos). Tapping a row calls createGrid, which stores the game in mJSONGame and
 * fills the summary. The accept, rematch and random paths all end in returnResult, which sets
 * RESULT_NEW_CHALLENGE with the GameSpec extras and finishes.
 */
package com.melvono.WordTwist.Core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeListActivity extends BaseActivity {

	public static final int REQUEST_CHALLENGE_LIST = 370;
	/**
	 * Result code that returnResult sets on every path that hands a game back to the caller.
	 */
	public static final int RESULT_NEW_CHALLENGE = 375;
	/**
	 * Dialog ids given to showDialog and matched in onCreateDialog; this id is also passed to
	 * TaskGetGamesList.
	 */
	private static final int DIALOG_AUTHENTICATING = 20;
	private static final int DIALOG_GETTING_RANDOM_GAME = 30;
	
	private RelativeLayout mResultLayout;
	private TextView mChallengeResult;
	private LinearLayout mChallengeGameSummary;
	private TextView mChallengeOutgoingLabel;
	private TextView mChallengeIncomingLabel;
	private TextView mChallengeInstructions;
	private FrameLayout mChallengeRandom;
	private TextView mChallengeOpponent;
	private TextView mChallengeGameMode;
	private TextView mChallengeAcceptMessage;
	private TextView mChallengeAvatarRank;
	private TextView mChallengeScoreYou;
	private TextView mChallengeScoreThem;
	private TextView mChallengeWordsYou;
	private TextView mChallengeWordsThem;
	private Button mChallengeRematch;
	private TextView mButtonChallengeAccept;
	private TextView mButtonChallengeBack;
	private FrameLayout mButtonBack;
	private BoardComponent mBoard;
	private ImageView mChallengeAvatar;
	private CheckBox mFilterActiveCheckbox;
	private LinearLayout mBoardContainer;
	private LinearLayout mSourceScoreContainer;
	private LinearLayout mDestinationScoreContainer;
	
	private ListView mListGames;
	
	private ArrayList<CustomListItem> mListItems;
	/**
	 * Static, so it is shared by every instance of the class; reset replaces it with an empty list
	 * on each resume, and getAuthenticatedList then appends the server games to it.
	 */
	private static ArrayList<JSONObject> mGamesAll;
	/**
	 * Kept index-aligned with mListItems so that a tapped row position selects the matching JSON
	 * game; rebuilt by every displayGamesList call.
	 */
	private static ArrayList<JSONObject> mGamesVisible;
	
	/**
	 * The game most recently picked in createGrid or fetched in createGame;
	 * initializeChallengeGame and onClickRematch both read it.
	 */
	private static JSONObject mJSONGame;
	
	private CustomAdapter mCustomAdapter;
	
	private DisplayMetrics metrics;
	/**
	 * Pixel width of the display; createGrid sizes the board at 55% of it.
	 */
	private float mScreenWidth;
	
	/**
	 * Set false only in onCreate, so within one activity instance only the first list whose first
	 * element carries an integer "code" opens the login screen, even across later resumes.
	 */
	private boolean mLoginShown;
	/**
	 * Scroll state captured in initialize before the list is refetched and reapplied by
	 * displayGamesList through setSelectionFromTop.
	 */
	private int mScrollIndex = 0;
	private int mScrollPosition = 0;
	
	/**
	 * Mirrors the summary panel's visibility so onKeyDown can close the panel on back instead of
	 * leaving the activity.
	 */
	private boolean mSummaryVisible = false;
	
	private FBDelegateOld mFacebook;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_list_games); 
                
        mLoginShown = false;
        // Created once per instance; onActivityResult forwards every result to it so a login
        // started in onClickRematch can complete.
        mFacebook = new FBDelegateOld(this);
        
        // Only the two PlayBook SKUs show an on-screen back control, and it simply finishes the
        // activity.
        int sku = this.getResources().getInteger(R.integer.sku);        
        if (sku == Utils.SKU.PLAYBOOK_FULL.ordinal() || sku == Utils.SKU.PLAYBOOK_LITE.ordinal()) {
        	mButtonBack = (FrameLayout)findViewById(R.id.go_back);
        	mButtonBack.setVisibility(View.VISIBLE);
        	mButtonBack.setOnClickListener(new View.OnClickListener() {     		 
    	        public void onClick(View v) {
    	            finish();
    	        }

    	    });
        }
        
    }
    
	@Override
	public void onStart() {
		super.onStart();
		
		// Paired with onEndSession in onStop so each visible period of the activity is one
		// analytics session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // reset must run before initialize: initialize reads mListGames, and getAuthenticatedList
        // appends to mGamesAll, which reset has just emptied; without it each resume would add the
        // server's games again.
        reset();
        
        initialize();
    }
	
	@Override
	public void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Lets the delegate finish an authentication flow it began; the other results of this
		// activity pass through to it as well.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
    
    private void reset() {
    	
    	PreferenceSystem prefMgr = ObjectRegistry.Instance().getPreferenceSystem(this);
    	// Preferences are reloaded so the filter checkbox below reflects the stored
    	// FilterActiveGames value.
    	prefMgr.loadPrefs();
    	
    	metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	mScreenWidth = metrics.widthPixels;
    	
    	// The static lists are replaced by empty ones on each resume, which discards any games
    	// held from an earlier visit.
    	mGamesAll = new ArrayList<JSONObject>();
    	mGamesVisible = new ArrayList<JSONObject>();
        mListItems = new ArrayList<CustomListItem>();
        
        mListGames = (ListView)findViewById(R.id.challengesGamesList);
        mListGames.setOnItemClickListener(onClickChallengeList);
        
        mBoard = (BoardComponent)findViewById(R.id.board_challenge);
        mChallengeInstructions = (TextView)findViewById(R.id.challenge_instructions);
        mChallengeInstructions.setVisibility(View.INVISIBLE);
        mChallengeRandom = (FrameLayout)findViewById(R.id.button_challenge_random);
        mFilterActiveCheckbox = (CheckBox)findViewById(R.id.check_active_games_only);
        mFilterActiveCheckbox.setChecked(prefMgr.FilterActiveGames);
        
        mChallengeAvatar = (ImageView)findViewById(R.id.avatar_icon);
        mChallengeAvatarRank = (TextView)findViewById(R.id.avatar_rank);
        mChallengeOutgoingLabel = (TextView)findViewById(R.id.challenge_outgoing_label);
        mChallengeIncomingLabel = (TextView)findViewById(R.id.challenge_incoming_label);
        mChallengeOpponent = (TextView)findViewById(R.id.challenge_opponent_name_label);
        mChallengeScoreYou = (TextView)findViewById(R.id.challenge_score_you);
        mChallengeScoreThem = (TextView)findViewById(R.id.challenge_score_them);
        mChallengeWordsYou = (TextView)findViewById(R.id.challenge_words_you);
        mChallengeWordsThem = (TextView)findViewById(R.id.challenge_words_them);
        mChallengeGameMode = (TextView)findViewById(R.id.challenge_game_mode);
        mChallengeAcceptMessage = (TextView)findViewById(R.id.challenge_accept_message);
        
        mChallengeResult = (TextView)findViewById(R.id.challengeResult);
        mResultLayout = (RelativeLayout)findViewById(R.id.challengeResultLayout);
        mChallengeRematch = (Button)findViewById(R.id.challengeRematch);
        mButtonChallengeBack = (TextView)findViewById(R.id.buttonChallengeBack);
        mButtonChallengeAccept = (TextView)findViewById(R.id.buttonChallengeAccept);
        mChallengeGameSummary = (LinearLayout)findViewById(R.id.challengeGameSummary);
        mBoardContainer = (LinearLayout)findViewById(R.id.board_container);
        mSourceScoreContainer = (LinearLayout)findViewById(R.id.challenge_source_container);
        mDestinationScoreContainer = (LinearLayout)findViewById(R.id.challenge_destination_container);
        
        // All five controls share one listener that dispatches on the view id.
        mChallengeRematch.setOnClickListener(handler);
        mButtonChallengeBack.setOnClickListener(handler);
        mButtonChallengeAccept.setOnClickListener(handler);
        mChallengeRandom.setOnClickListener(handler);
        mFilterActiveCheckbox.setOnClickListener(handler);
        
        // Every resume starts with the summary panel closed and mSummaryVisible false.
        hideSummary();
    }
    
    private void initialize() {
    	
    	// The progress dialog is shown before the connectivity check, and its id is passed to the
    	// task.
    	showDialog(DIALOG_AUTHENTICATING);
    	
    	PreferenceSystem prefMgr = ObjectRegistry.Instance().getPreferenceSystem(this);
    	prefMgr.loadPrefs();    	
    	    	
    	if (Utils.hasConnectivity(this)) {
    		// Records the first visible row and its pixel offset. For example, row 3 scrolled 12
    		// px off the top gives index 3 and position -12. An empty list has no child, so the
    		// offset falls back to 0.
    		mScrollIndex = mListGames.getFirstVisiblePosition();
    		View v = mListGames.getChildAt(0);
    		mScrollPosition = (v == null) ? 0 : v.getTop();
    		// The task's JSONArray result comes back through onComplete into getAuthenticatedList.
    		new TaskGetGamesList(this, DIALOG_AUTHENTICATING, false, new AsyncTaskCompleteListener<JSONArray>() {	    		
	    		@Override
	    		public void onComplete(JSONArray result) {
	    			getAuthenticatedList(result);	    			
	    		}	    		
	    	}).execute();
    	}
    	else {
    		// Without connectivity an alert is shown instead, and its only button finishes the
    		// activity.
    		new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_dialog_info)
    		.setTitle(R.string.internet_required)
    		.setMessage(R.string.status_not_connected)
    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    					finish();
    				}
    		})   		
    		.show();
    	}
    }
    
    private void getRandomChallenge() {
    	PreferenceSystem prefMgr = ObjectRegistry.Instance().getPreferenceSystem(this);
    	
    	// An empty stored username sends the player to login or signup instead of requesting a
    	// random game.
    	if (prefMgr.getUsername().equals("")) {
    		showLoginSignup();
    	}
    	else {
    		showDialog(DIALOG_GETTING_RANDOM_GAME);
    		// The task's onPostExecute removes this dialog and handles the server reply.
    		new TaskGetRandomGames().execute();    		
    	}
    	
    	
    }
    
    private void promptCreateRandomChallenge() {
    	// Only the "yes" button has a listener, and it creates an open random challenge. The "no"
    	// button has a null listener, so it only dismisses the dialog.
    	new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.confirm)
		.setMessage(R.string.confirm_create_random)
		.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				createRandomChallenge();				
			}
		})
		.setPositiveButton(R.string.no, null)
		.show();
    }
    
    /**
     * Parses the game string returned by TaskGetRandomGames. When "ln" differs from the app's
     * language string nothing happens, and malformed JSON is only logged; in both cases the
     * activity stays on the list.
     */
    private void createGame(String strGame) {
    	try {
    		JSONObject jsonGame = new JSONObject(strGame);
    		String gameLang = jsonGame.getString("ln");
    		
    		// only initialize the game, if the language of the game matches the language of the app.
    		if (getString(R.string.language).equals(gameLang)) {
    			// mJSONGame is set before initializeChallengeGame because that method builds the
    			// GameSpec from it.
    			mJSONGame = jsonGame;
        		initializeChallengeGame();	
    		}
    		    		
    	}
    	catch (JSONException ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * A null array means the request failed and only a toast is shown. An empty array shows the
     * instructions and then lists nothing. If the first element holds a "code" value that
     * StringUtils.isInteger accepts, the array is treated as an error reply: login is shown once
     * and nothing is listed.
     */
    private void getAuthenticatedList(JSONArray games) {
    	
    	JSONObject firstElem = null;
    	
    	if (games != null) {
    		
    		// determine if we should give them instructions ...
    		if (games.length() == 0) { 
    			mChallengeInstructions.setVisibility(View.VISIBLE);
    		}
    		else {
    			firstElem = games.optJSONObject(0);
    			if (firstElem != null) {
        			String success = firstElem.optString("code");
        			if (StringUtils.isInteger(success)) {
        				if (!mLoginShown) {
        					mLoginShown = true;
        					showLoginSignup();
        				}    				
        				return;
        			}
        		}
    		}
    				    		
    		// Each element is appended to mGamesAll; an element that is not a JSON object is
    		// logged and skipped.
    		for (int i=0; i < games.length(); i++) {
    			try {
    				mGamesAll.add(games.getJSONObject(i));
    			}
    			catch (JSONException ex) {
    				ex.printStackTrace();
    			}
        	}    		
        	
        	// This displays the list, using only those games that should be displayed.
        	PreferenceSystem prefMgr = ObjectRegistry.Instance().getPreferenceSystem(this);
        	// The list is drawn with the stored filter setting, matching the checkbox state set in
        	// reset.
        	displayGamesList(prefMgr.FilterActiveGames);
        	
    	}
    	else {
    		Toast.makeText(this, getString(R.string.dialog_server_error), Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Rebuilds the visible rows from mGamesAll without a new server request. The row title is the
     * other player, found by comparing names case-insensitively; with username "Ann", us "ann" and
     * ud "Bob", the title is "Bob". Status is read from the viewpoint of the local player.
     */
    private void displayGamesList(boolean filterActiveOnly) {
    	
    	CustomListItem listItem;
    	String userSource, userDestination, username;
    	int gameState;
    	if (mGamesAll != null) {
    		
    		// get username ...
    		PreferenceSystem prefMgr = ObjectRegistry.Instance().getPreferenceSystem(this);
    		
    		mListItems = new ArrayList<CustomListItem>();
    		mGamesVisible = new ArrayList<JSONObject>();
    		
    		for (JSONObject jsonObject: mGamesAll) {
    			
    			try {
    				userSource = jsonObject.getString("us");
    				userDestination = jsonObject.getString("ud");
    				
    				listItem = new CustomListItem();
    				
        			gameState = jsonObject.getInt("gs");
        			username = prefMgr.getUsername();
        			if (userSource.toLowerCase().equals(username.toLowerCase())) {
        				listItem.setTitle(userDestination);
        			}
        			else {
        				listItem.setTitle(userSource);
        			}
    				        			    			
        			// Open games split by side: the player named in "ud" gets an incoming row, the
        			// player named in "us" gets an awaiting row.
        			if ((gameState == ChallengeSystem.STATE_OPEN) && userDestination.toLowerCase().equals(username.toLowerCase())) {    			
    	    			listItem.setImageResource(R.drawable.challenge_incoming).setDescription(getString(R.string.challenge_your_turn)).setTag("incoming");
    	    		}
    	    		else if ((gameState == ChallengeSystem.STATE_OPEN) && userSource.toLowerCase().equals(username.toLowerCase())) {    			
    	    			listItem.setImageResource(R.drawable.challenge_outgoing).setDescription(getString(R.string.challenge_awaiting_response)).setTag("awaiting");
    	    		}
    	    		else if ((gameState == ChallengeSystem.STATE_SRC_WIN) && userSource.toLowerCase().equals(username.toLowerCase()) || 
    	    				((gameState == ChallengeSystem.STATE_DEST_WIN) && userDestination.toLowerCase().equals(username.toLowerCase()))) {    			
    	    			listItem.setImageResource(R.drawable.challenge_win).setDescription(getString(R.string.challenge_result)+": "+getString(R.string.challenge_win)).setTag("win");
    	    		}
    	    		else if ((gameState == ChallengeSystem.STATE_SRC_WIN) && userDestination.toLowerCase().equals(username.toLowerCase()) || 
    	    				((gameState == ChallengeSystem.STATE_DEST_WIN) && userSource.toLowerCase().equals(username.toLowerCase()))) {    			
    	    			listItem.setImageResource(R.drawable.challenge_loss).setDescription(getString(R.string.challenge_result)+": "+getString(R.string.challenge_loss)).setTag("loss");
    	    		}
    	    		else if (gameState == ChallengeSystem.STATE_TIE) {    			
    	    			listItem.setImageResource(R.drawable.challenge_win).setDescription(getString(R.string.challenge_result)+": "+getString(R.string.challenge_tie)).setTag("tie");
    	    		}
        			
        			// restrict what games are shown here ...
                	if (filterActiveOnly && !listItem.getTag().equals("incoming")) {
                		continue;
                	}
                	
                	// Both lists grow together so row indices stay aligned. A game missing "us",
                	// "ud" or "gs" throws before this point and is left out of both lists.
                	mGamesVisible.add(jsonObject);
    				mListItems.add(listItem);    				
    				
    			}
    			catch (JSONException ex) {
    				ex.printStackTrace();
    			}
    		}
    		
    		// A new adapter is built on every call, so toggling the filter replaces the whole
    		// list.
    		mCustomAdapter = new CustomAdapter(this, R.layout.row_custom, mListItems);
    		mListGames.setAdapter(mCustomAdapter);
    		
    		// Restores the scroll captured in initialize so a refresh keeps the player's place.
    		mListGames.setSelectionFromTop(mScrollIndex, mScrollPosition);
    		
    	}
    }
    
    /**
     * pos indexes mGamesVisible, which holds only the filtered games.
     */
    private AdapterView.OnItemClickListener onClickChallengeList = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?>listView, View v, int pos, long id){
			createGrid(pos);					
		}
	};
	
	/**
	 * Any state above zero counts as finished; -1, which createGrid keeps when parsing fails,
	 * counts as unfinished.
	 */
	private boolean isComplete(int gameState) {
		return gameState > 0;
	}
    
    /**
     * Fills the summary panel for the tapped game. Board, scores, labels and the result line
     * depend on whether this player is the game's source or its destination and on the game state.
     */
    private void createGrid(int gameIndex) {
    	
    	// Guards against a tap arriving before any game has been listed.
    	if (mGamesVisible == null || mGamesVisible.size() == 0)
    		return;
    	
    	// initial conditions of the summary popup ...
    	mButtonChallengeAccept.setVisibility(View.GONE);
    	mButtonChallengeBack.setVisibility(View.GONE);
    	mChallengeResult.setVisibility(View.GONE);
    	mResultLayout.setVisibility(View.GONE);
    	
    	// Stored first so that Accept and Rematch act on this game even if parsing below fails.
    	mJSONGame = mGamesVisible.get(gameIndex);
    	
    	String letters = null, userSource = null, userDestination = null, 
    		rankSource = null, rankDestination = null,
    		scoreSource = null, scoreDestination = null,
    		wordsSource = null, wordsDestination = null;
    	
    	// These defaults remain if a key is missing; getDimensions(-1) then decides whether
    	// anything is shown.
    	int gameState = -1, gameMode = -1;
    	Boolean fbInvite = false;
    	
		try {
			// A positive "fd" marks the game as an invite, which changes the avatar and the
			// rematch label below.
			fbInvite = (mJSONGame.getInt("fd") > 0);
			letters = mJSONGame.getString("la");
			userSource = mJSONGame.getString("us");
			userDestination = mJSONGame.getString("ud");
			rankSource = mJSONGame.getString("rs");
			rankDestination = mJSONGame.getString("rd");
			scoreSource = mJSONGame.getString("sc");
			scoreDestination = mJSONGame.getString("sd");
			wordsSource = mJSONGame.getString("ws");
			wordsDestination = mJSONGame.getString("wd");
			gameState = mJSONGame.getInt("gs");
			gameMode = mJSONGame.getInt("gm");
			
			// Logs the two players and a readable state name as the analytics event parameters.
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserSource", userSource);
			params.put("UserDestination", userDestination);
			params.put("GameState", ChallengeSystem.getStateString(gameState));
			
			FlurryAgent.logEvent("MultiplayerGameDetails", params);
			
		} 
		catch (JSONException e) {
			DebugLog.e("ChallengeActivity", e.getMessage());
		}		 
    	
    	// When getDimensions returns null the summary is never shown and the tap has no visible
    	// effect.
    	int[] dimensions = ChallengeSystem.getDimensions(gameMode);
    	
    	if (dimensions != null) {
			
	    	PreferenceSystem prefMgr = ObjectRegistry.Instance().getPreferenceSystem(this);
	    	
	    	String username = prefMgr.getUsername();
	    	
	    	SQLiteManager sqlM = ObjectRegistry.Instance().getSQLiteManager(this);
			
			String localUsername = username.toLowerCase();
			// The game is incoming when the local player is its destination; this chooses which
			// side's fields are "you" and "them".
			boolean isIncomingChallenge = (userDestination.toLowerCase().equals(localUsername));
			// Stores the opponent in the local database: the destination when the local player is
			// the source, the source otherwise. The destination is stored only if it is not the
			// local player and has more than two characters.
			if (localUsername.equals(userSource.toLowerCase()) || (userSource.length() <= 2)) {
				// this code here is pretty much useless code that is additional insurance in case
				// JSON.getString("us") fails or the username isn't supplied (that shouldn't happen).
				if (!localUsername.equals(userDestination.toLowerCase()) && (userDestination.length() > 2)) {
					sqlM.insertOpponent(userDestination);
				}
			}
			else {
				sqlM.insertOpponent(userSource);
			}
			
			// The board is shown for finished games and for games this player sent; only an
			// unfinished incoming game hides it and shows the accept message instead.
			if (isComplete(gameState) || !isIncomingChallenge) {							
									
				// INCOMING GAMES NOT YET PLAYED SHOW NO BOARD
				int width = ((int)(mScreenWidth * 0.55));
                mBoard.setParameters(width, dimensions[0], 0);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width+20,  width+20+20);        	    
	        	mBoardContainer.setLayoutParams(params);
	        	
	        	int scoreTileHeight = ((width+20+20-10)/2);
	        	LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scoreTileHeight);
	        	tileParams.setMargins(0, 0, 0, 10);
	        	mSourceScoreContainer.setLayoutParams(tileParams);
	        	mDestinationScoreContainer.setLayoutParams(tileParams);
				
				// Loads the game's letters from "la" into the board.
				mBoard.setCharArray(letters);
				mBoard.setVisibility(View.VISIBLE);
				mChallengeGameMode.setVisibility(View.VISIBLE);
				mChallengeAcceptMessage.setVisibility(View.GONE);
			}
			else {
				// IN PROGRESS GAMES SHOW MESSAGE ABOUT GAME MODE
				mBoard.setVisibility(View.GONE);
				mChallengeGameMode.setVisibility(View.GONE);
				mChallengeAcceptMessage.setVisibility(View.VISIBLE);
			}
	    	
	    	if (isIncomingChallenge) {
		    					
	    		// Incoming game: the opponent is the source, so their rank, name and score come
	    		// from the source fields.
	    		int avatarIcon = AwardSystem.getIcon(Integer.parseInt(rankSource));
		    	
		    	mChallengeAvatar.setImageResource(avatarIcon);				
		    	mChallengeAvatarRank.setText(rankSource);
		    	mChallengeAvatarRank.setBackgroundResource(R.drawable.star);
		        mChallengeOpponent.setText(userSource);				
		        mChallengeOutgoingLabel.setVisibility(View.GONE);
		        mChallengeIncomingLabel.setVisibility(View.VISIBLE);
		        mChallengeScoreThem.setText(getString(R.string.challenge_score)+": "+scoreSource);
		        mChallengeWordsThem.setText(getString(R.string.challenge_words)+": "+wordsSource);
		        // This player's score and words appear only once the game is finished; until then
		        // a dash is shown.
		        if (isComplete(gameState)) {
		        	mChallengeScoreYou.setText(getString(R.string.challenge_score)+": "+scoreDestination);
		        	mChallengeWordsYou.setText(getString(R.string.challenge_words)+": "+wordsDestination);
		        }
		        else {
					mChallengeScoreYou.setText(getString(R.string.challenge_score)+": -");
					mChallengeWordsYou.setText(getString(R.string.challenge_words)+": -");
				}
		        
		        // From the destination's side a source win is a red Loss and a destination win a
		        // green Win. An open game shows the Accept and Back buttons instead of a result.
		        switch (gameState) {
		        	case ChallengeSystem.STATE_OPEN:
		        		mButtonChallengeAccept.setVisibility(View.VISIBLE);
		        		mButtonChallengeBack.setVisibility(View.VISIBLE);
		        		break;
		        	case ChallengeSystem.STATE_SRC_WIN:
		        		mChallengeResult.setText(getString(R.string.challenge_result)+": Loss");
		        		mChallengeResult.setTextColor(Color.RED);
		        		mChallengeResult.setVisibility(View.VISIBLE);
		        		mResultLayout.setVisibility(View.VISIBLE);
		        		break;
		        	case ChallengeSystem.STATE_DEST_WIN:
		        		mChallengeResult.setText(getString(R.string.challenge_result)+": Win!");
		        		mChallengeResult.setTextColor(Color.GREEN);
		        		mChallengeResult.setVisibility(View.VISIBLE);
		        		mResultLayout.setVisibility(View.VISIBLE);
		        		break;
		        	case ChallengeSystem.STATE_TIE:
		        		mChallengeResult.setText(getString(R.string.challenge_result)+": Tie");
		        		mChallengeResult.setTextColor(Color.WHITE);
		        		mChallengeResult.setVisibility(View.VISIBLE);
		        		mResultLayout.setVisibility(View.VISIBLE);
		        		break;
		        }
		        	        
	    	}
	    	else {
	    		
	    		// Outgoing game: the opponent is the destination, and this player's own score
	    		// comes from the source fields.
	    		int avatarIcon = AwardSystem.getIcon(Integer.parseInt(rankDestination));
	    		
	    		mChallengeOpponent.setText(userDestination);
	    		// An invite shows the invite icon with no rank and relabels the rematch button. A
	    		// "random" opponent shows no rank at all. Otherwise a star with the rank is shown
	    		// and the button reads rematch.
	    		if (fbInvite) {
	    			mChallengeAvatarRank.setBackgroundResource(R.drawable.icon_facebook);
	    			mChallengeAvatarRank.setText("");
	    			mChallengeRematch.setText(R.string.invite_again);
	    		}
	    		else if (userDestination.toLowerCase().equals("random")) {
	    			mChallengeAvatarRank.setBackgroundResource(0);
	    			mChallengeAvatarRank.setText("");	    			
	    		}
	    		else {
	    			mChallengeAvatarRank.setBackgroundResource(R.drawable.star);
	    			mChallengeAvatarRank.setText(rankDestination);
	    			mChallengeRematch.setText(R.string.rematch);
	    		}
	    		
	    		
	    		mChallengeAvatar.setImageResource(avatarIcon);								
				mChallengeOutgoingLabel.setVisibility(View.VISIBLE);
				mChallengeIncomingLabel.setVisibility(View.GONE);
				mChallengeScoreYou.setText(getString(R.string.challenge_score)+": "+scoreSource);
				mChallengeWordsYou.setText(getString(R.string.challenge_words)+": "+wordsSource);
		        // Same test as isComplete: the opponent's score is hidden until the game is
		        // finished.
		        if (gameState > 0) {
		        	mChallengeScoreThem.setText(getString(R.string.challenge_score)+": "+scoreDestination);
		        	mChallengeWordsThem.setText(getString(R.string.challenge_words)+": "+wordsDestination);
		        }
		        else {
					mChallengeScoreThem.setText(getString(R.string.challenge_score)+": -");
					mChallengeWordsThem.setText(getString(R.string.challenge_words)+": -");
				}
		        
		        // From the source's side an open game reads awaiting response, a source win is a
		        // green Win and a destination win a red Loss.
		        switch (gameState) {
	        		case ChallengeSystem.STATE_OPEN:
	        			mChallengeResult.setText(getString(R.string.challenge_awaiting_response));
		        		mChallengeResult.setTextColor(Color.WHITE);
		        		mChallengeResult.setVisibility(View.VISIBLE);
		        		mResultLayout.setVisibility(View.VISIBLE);
		        		break;
		        	case ChallengeSystem.STATE_SRC_WIN:
		        		mChallengeResult.setText(getString(R.string.challenge_result)+": Win!");
		        		mChallengeResult.setTextColor(Color.GREEN);
		        		mChallengeResult.setVisibility(View.VISIBLE);
		        		mResultLayout.setVisibility(View.VISIBLE);
		        		break;
		        	case ChallengeSystem.STATE_DEST_WIN:
		        		mChallengeResult.setText(getString(R.string.challenge_result)+": Loss");
		        		mChallengeResult.setTextColor(Color.RED);
		        		mChallengeResult.setVisibility(View.VISIBLE);
		        		mResultLayout.setVisibility(View.VISIBLE);
		        		break;
		        	case ChallengeSystem.STATE_TIE:
		        		mChallengeResult.setText(getString(R.string.challenge_result)+": Tie");
		        		mChallengeResult.setTextColor(Color.WHITE);
		        		mChallengeResult.setVisibility(View.VISIBLE);
		        		mResultLayout.setVisibility(View.VISIBLE);
		        		break;
		        }
	    	}
	    	
	    	// The mode label is filled even when hidden, because only the board branch above makes
	    	// it visible.
	    	mChallengeGameMode.setText(ChallengeSystem.convertGameMode(gameMode, this));	    	
    			    			
	    	showSummary();
	    	
    	}
    }
    
    /**
     * Starts login or signup on top of this activity without finishing it; the next onResume
     * refetches the list.
     */
    private void showLoginSignup() {
    	Intent i = new Intent(this, LoginSignUpActivity.class);
    	startActivity(i);
    }
    
    /**
     * showSummary and hideSummary keep the panel visibility and mSummaryVisible in step for
     * onKeyDown.
     */
    private void showSummary() {  	
    	mChallengeGameSummary.setVisibility(View.VISIBLE);
    	mSummaryVisible = true;
    }
    
    private void hideSummary() {
    	mChallengeGameSummary.setVisibility(View.GONE);
    	mSummaryVisible = false;
    }
    
    private void initializeChallengeGame() {
		try {			
			// Builds the GameSpec from mJSONGame, so mJSONGame must already be set; it is set by
			// createGrid or createGame.
			GameSpec gameSpec = new GameSpec(mJSONGame);
			returnResult(gameSpec);			
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
    
    private void createRandomChallenge() {
		// Uses the GameSpec supplied by the registry, aimed at "random" with rank 1 and autosend
		// on.
		GameSpec gameSpec = ObjectRegistry.Instance().getGameSolution(this);
		gameSpec.setOpponentUser("random").setOpponentRank(1).setAutosend(true);
		returnResult(gameSpec);		
	}
    
    private void returnResult(GameSpec gameSpec) {
		Intent i = new Intent();
		// Every field of the spec travels as intent extras, which the receiver reads either as a
		// result or as Game's start intent.
		i.putExtras(gameSpec.getExtras());
		returnResult(RESULT_NEW_CHALLENGE, i);			
	}
    
    private void returnResult(int resultCode, Intent i) {
		setResult(RESULT_NEW_CHALLENGE, i);
		// In the main menu's tabs nothing waits for the result, so Game is handed the game itself
		if (getParent() != null)
			startActivity(i.setClass(this, Game.class));
		// Finishes in both cases, so the list closes once a game has been handed off.
		finish();
	}
    
    View.OnClickListener handler = new View.OnClickListener() {
        
        public void onClick(View v) {        	
        		        	
        	if (v.getId() == R.id.challengeRematch) {
        		onClickRematch();
        	}
        	else if (v.getId() == R.id.button_challenge_random) {
            	getRandomChallenge();
            }
        	else if (v.getId() == R.id.buttonChallengeBack) {
        		// Same effect as hideSummary.
        		mChallengeGameSummary.setVisibility(View.GONE);
        		mSummaryVisible = false;
        	}
        	else if (v.getId() == R.id.buttonChallengeAccept) {
        		initializeChallengeGame();
        	}
        	else if (v.getId() == R.id.check_active_games_only) {
        		// Saves the new filter choice and redraws from the games already in mGamesAll,
        		// with no server call.
        		boolean filterActiveOnly = ((CheckBox)v).isChecked();
        		PreferenceSystem prefMgr = ObjectRegistry.Instance().getPreferenceSystem(ChallengeListActivity.this);
        		prefMgr.setFilterActiveGames(filterActiveOnly);
        		
        		// refresh the games list.
        		displayGamesList(filterActiveOnly);
        	}        	
            
        }
    };
    
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch (id) {
    	
    		case DIALOG_AUTHENTICATING:
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.dialog_loading_games));
    			dialog.setCancelable(true);
    			dialog.show();				
    			break;
    			
    		case DIALOG_GETTING_RANDOM_GAME:
    			dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.dialog_getting_random_game));
    			dialog.setCancelable(true);
    			dialog.show();				
    			break;
    	}
    	
    	return dialog;
	}
    
    /**
     * Runs the random-game request off the UI thread and handles the reply on it.
     */
    private class TaskGetRandomGames extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			
			Context context = ChallengeListActivity.this;
			ChallengeSystem challengeSystem = ObjectRegistry.Instance().getChallengeSystem(context);		
			return challengeSystem.getRandomGame();
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			Context context = ChallengeListActivity.this;			
			// Replies that arrive after the activity has started finishing are ignored.
			if (!isFinishing()) {
				// removeDialog discards the managed dialog, so the next showDialog builds a fresh
				// one.
				ChallengeListActivity.this.removeDialog(DIALOG_GETTING_RANDOM_GAME);
				PreferenceSystem prefMgr = ObjectRegistry.Instance().getPreferenceSystem(context);
				if (result == null) {
					Toast.makeText(context, "Error Getting a Random Game", Toast.LENGTH_SHORT).show();
				}						
				else if (StringUtils.isInteger(result)) {
					int code = Integer.parseInt(result);
					if (code == ConnectionUtils.RESULT_NO_RANDOM_AVAILABLE) {
						promptCreateRandomChallenge();
					}
				}
				else {
					// Any non-integer reply is treated as game JSON. The counter is incremented
					// before createGame checks the language, so a game rejected there is still
					// counted.
					prefMgr.incrRandomChallenge(1);
					createGame(result);
				}
			}
		}
    	
    }
    
    /**
     * Starts a new game against the other player in the current summary game and does nothing when
     * none is selected. The opponent is whichever side is not the local player: with username
     * "ann", ud "Ann", us "bob" and rs 7, the rematch goes to bob with rank 7.
     */
    private void onClickRematch() {
    	if (mJSONGame != null) {
			try {
				
				PreferenceSystem prefMgr = ObjectRegistry.Instance().getPreferenceSystem(this);
				String username = prefMgr.getUsername();
				
				GameSpec gameSpec = ObjectRegistry.Instance().getGameSolution(this);
				String userDestination;
				int userRank;
				if (mJSONGame.getString("ud").toLowerCase().equals(username.toLowerCase())) {
					userDestination = mJSONGame.getString("us");
					userRank = mJSONGame.getInt("rs");
				}
				else {
					userDestination = mJSONGame.getString("ud");
					userRank = mJSONGame.getInt("rd");
				}
				
				// get the facebook id ...
				String facebookId = mJSONGame.getString("fd");
				// An "fd" of "-1" means a plain rematch. Any other value is used as the invite id,
				// and the opponent's name is used as the invite name.
				if (facebookId == null || facebookId.equals("-1")) {
					gameSpec.setIsFbInvite(false);
					gameSpec.setOpponentUser(userDestination);
					gameSpec.setOpponentRank(userRank);
					gameSpec.setAutosend(true);
					returnResult(gameSpec);
				}
				else { // send a new facebook invite ...
					
					gameSpec.setIsFbInvite(true);
					gameSpec.setFacebookId(facebookId);
					gameSpec.setFacebookName(userDestination);
					gameSpec.setAutosend(true);
					
					// When the delegate is already authenticated the game is returned at once;
					// otherwise it is returned only after login succeeds.
					if (mFacebook.isUserAuthenticated()) {					
						returnResult(gameSpec);
					}
					else { // authenticate with facebook first ...
					
						// onSuccess calls the parent handler first and then returns the prepared
						// gameSpec, captured from the enclosing method.
						FBDelegateOld.FBAuthListener authListener = mFacebook.new FBAuthListener(this) {

							@Override
							public void onSuccess(Bundle values) {
								
								super.onSuccess(values);
								
								returnResult(gameSpec);
								
							}
							
						};
						
						// The login result reaches the listener through onActivityResult, which
						// forwards to authorizeCallback.
						mFacebook.startAuthentication(authListener);
					}
				}
			}
			catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
    }
    
    /**
     * Back closes an open summary and consumes the key; otherwise the default handling applies,
     * which can leave the activity.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	boolean bReturn = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && mSummaryVisible) { 
        	mChallengeGameSummary.setVisibility(View.GONE);
    		mSummaryVisible = false;
        	bReturn = true;
        }
        else {
        	bReturn = super.onKeyDown(keyCode, event);
        }
        
        return bReturn;
	}
}

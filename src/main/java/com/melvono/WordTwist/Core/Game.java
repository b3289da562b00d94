/*
 * Runs a timed word-finding round on a letter board inside one activity, moving between a submenu,
 * the in-play HUD with its pause overlay, a summary screen and a challenge screen, each fetched
 * from ObjectRegistry on demand. A round begins in startNewGame, which hides the other screens,
 * binds the board and HUD in allocate, stores the GameSpec and calls createNewRound to lay out
 * letters, solve the word list if needed, and start a 100 ms countdown and the accelerometer
 * listener. The mRunning and mPaused flags are shared by lifecycle callbacks, key handling and
 * overlay buttons: the countdown only subtracts time while not paused, and endGameSummary acts
 * only while mRunning is set. The GameSummary built at the end is what the challenge, rematch,
 * Facebook post and response tasks send, and returnToSubmenu tears the round down, possibly after
 * a full-screen ad.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class Game extends BaseActivity implements SensorEventListener, BannerAdShowingActivity, FSAdShowingActivity
{
	/**
	 * Request code for the friends picker; onActivityResult starts a round from the extras it
	 * returns on a challenge or invite result.
	 */
	public static final int				REQUEST_PLAY_WITH_FRIENDS	= 2;

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds a dialog for the ids it has a case
	 * for and returns null for the rest.
	 */
	public static final int				DIALOG_POST_FB				= 200;
	public static final int				DIALOG_AWARDS				= 1;
	public static final int				DIALOG_GETTING_RANDOM_GAME	= 30;
	public static final int				DIALOG_SENDING_CHALLENGE	= 50;
	public static final int				DIALOG_SENDING_RESPONSE		= 60;
	public static final int				DIALOG_DEFINITION			= 70;
	public static final int				DIALOG_GETTING_DEFINITION	= 75;
	public static final int				DIALOG_RANK					= 90;
	public static final int				DIALOG_FETCHING_USER_DATA	= 120;
	public static final int				DIALOG_PROGRESS_POST_TO_WALL	= 220;
	public static final int				DIALOG_REPORTING_WORD		= 310;

	public static final int				DIALOG_INSTRUCTION_1		= 1010;
	public static final int				DIALOG_INSTRUCTION_2		= 1020;
	public static final int				DIALOG_INSTRUCTION_3		= 1030;
	public static final int				DIALOG_INSTRUCTION_4		= 1040;
	public static final int				DIALOG_INSTRUCTION_5		= 1050;
	public static final int				DIALOG_INSTRUCTION_6		= 1060;

	@SuppressWarnings("unused")
	private static final String			EVENT_AWARDS_DIALOG_SHOWN	= "Awards_Dialog_Shown";
	/**
	 * Logged as a timed event in createNewRound and ended by the same name in endGameSummary, so
	 * both uses must keep this one constant.
	 */
	private static final String			EVENT_START_GAME_ROUND		= "Start_Game_Round";
	private static final String			TAG							= "Game";

	/**
	 * Created once in allocate and reused by later rounds; showSubmenuScreen(true) releases it
	 * when a round is left.
	 */
	private HudSystem					mHud;
	private BoardComponent				mBoard;
	private GameSpec					mGameSpec;
	private GameSummary					mGameSummary;
	private SensorManager				mSensorManager;
	/**
	 * Set by createNewRound and cleared by endGameSummary or a return to the submenu; it decides
	 * whether onPause shows the overlay, whether onResume restarts the countdown, and how the back
	 * and menu keys act.
	 */
	private boolean						mRunning;
	private Handler						mHandlerTimer;
	private DisplayMetrics				mDisplayMetrics;
	/**
	 * Pixel width read in allocate and handed to the board's setParameters for each round.
	 */
	private int							mScreenWidth;

	private FrameLayout					mPausedGameOverlay;
	/**
	 * Set when submitRandomChallenge has to send the user to log in first; onRestart sees it and
	 * retries the submission once the user is back and logged in.
	 */
	private boolean						mSubmittingRandom;
	/**
	 * Lets the back key close the definition dialog before falling through to the other screens.
	 */
	private boolean						mDefinitionVisible;
	/**
	 * Word and raw JSON definition stored by showDefinitionDialog, because onCreateDialog only
	 * receives the dialog id.
	 */
	private String						mDefinitionWord;
	private String						mDefinitionValue;

	private BannerAdAdapter				mBannerAd;
	private FSAdAdapter					mFullScreenAd;

	/**
	 * Current flash banner; getGameFlash creates one lazily, and endGameSummary replaces it with
	 * the random-challenge prompt.
	 */
	private FlashDelegate				mGameFlash;

	UiLifecycleHelper					mFbUiHelper;

	/**
	 * Countdown loop that reposts itself every 100 ms. It subtracts 100 ms from the HUD only when
	 * not paused, so a paused round keeps polling without losing time; a 90 s limit therefore
	 * takes 900 unpaused ticks. When time reaches zero it pauses, shows the summary and stops
	 * reposting.
	 */
	private Runnable						TimerRunnable			= new Runnable()
																	{
																		@Override
																		public void run()
																		{
																			if (!mPaused)
																				mHud.decrementTimer(100);

																			// Using <= rather than == still ends the round if a
																			// restored or set timer value skips past zero.
																			if (mHud.getTime() <= 0)
																			{
																				onPause();
																				endGameSummary();
																			}
																			else
																				mHandlerTimer.postDelayed(this, 100);

																			// The board orientation is refreshed on every tick,
																			// including the final one.
																			mBoard.updateOrientation();
																		}
																	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.game);
		Log.d(TAG, "onCreate()");

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The soft keyboard stays hidden; letters come from board touches and from onKeyDown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The Facebook helper is fed onCreate, onResume, onPause, onSaveInstanceState,
		// onActivityResult and onDestroy from the matching callbacks here, so each must keep
		// forwarding.
		mFbUiHelper = new UiLifecycleHelper(this, null);
		mFbUiHelper.onCreate(savedInstanceState);

		AppRater.appRaterAppLaunched(this);

		// Only the non-full version fetches the ad spec, while the banner is prepared in every
		// version and left to its listener.
		if (!Utils.isFullVersion(this))
			AdDelegate.fetchAdSpec(getApplicationContext());

		// onPause, onResume and onDestroy call mBannerAd, and onDestroy and returnToSubmenu call
		// mFullScreenAd, without checking for null, so both must be set through their setters
		// before those run.
		BannerAdPrepareListener bannerListener = new BannerAdPrepareListener(this);
		String bannerLocation = AdDelegate.LOC_BANNER_GAME_BOARD;
		AdDelegate.prepareBanner(this, bannerLocation, bannerListener);

		// Show the Submenu Screen
		showSubmenuScreen(false);

		// A game handed over by the stats list or the main menu's games list starts at once
		if (getIntent().hasExtra(GameSpec.CHALLENGE_DESTINATION_USER))
			startNewGame(new GameSpec(getIntent().getExtras()));
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Submenu animations start only once the window actually has focus, so they are visible
		// when they run.
		if (hasFocus)
		{
			getSubmenuScreen().startAnimations();
		}
	}

	private void updateMenuLists()
	{
		//SubmenuScreen
		getSubmenuScreen().getDelegateMenuList().updateMenuLists();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Dispatches on the request code; both the friends picker and the challenge list turn
		// returned extras into a GameSpec and start a round at once.
		switch (requestCode)
		{
			case SubmenuScreen.REQUEST_CODE_OPTIONS:
				// Signing out in the options screen empties the word and friends lists so no
				// signed-in data stays shown.
				if (resultCode == OptionsActivity.RESULT_USER_SIGNED_OUT)
				{
					// Refresh myWords list and friends list
					getSubmenuScreen().getDelegateMenuList().clearMenuLists();
				}
				break;

			case REQUEST_PLAY_WITH_FRIENDS:
				// Play a multiplayer game
				if ((resultCode == FBFriendsActivity.RESULT_SEND_CHALLENGE || resultCode == FBFriendsActivity.RESULT_SEND_INVITE) &&
						data != null)
				{
					// Reached only with non-null data, checked in the condition above.
					GameSpec gameSpec = new GameSpec(data.getExtras());
					startNewGame(gameSpec);
				}
				break;

			case ChallengeListActivity.REQUEST_CHALLENGE_LIST:
				// A random game has been selected
				if (resultCode == ChallengeListActivity.RESULT_NEW_CHALLENGE)
				{
					GameSpec gameSpec = new GameSpec(data.getExtras());
					startNewGame(gameSpec);
				}
				break;

			// A successful login refreshes the menu lists so they show the new user's data.
			case LoginSignUpActivity.REQUEST_LOGIN_SIGNUP:
				if (resultCode == LoginSignUpActivity.RESULT_USER_AUTHENTICATED)
				{
					updateMenuLists();
				}
				break;

			default:
				break;
		}

		// Pass value back to Facebook UiLifecycleHelper
		mFbUiHelper.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Requests a garbage collection before the activity becomes visible.
		Runtime rt = Runtime.getRuntime();
		rt.gc();

		// Zero turns off the window's enter and exit animations.
		getWindow().setWindowAnimations(0);

		// Starts the Flurry session that onStop ends with onEndSession.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
	}

	@Override
	public void onRestart()
	{
		super.onRestart();

		// Preferences are reloaded because the login may have happened in another activity. If
		// still logged out, the challenge screen is hidden; otherwise it is shown and a pending
		// random submission is retried.
		GameChallengeScreen challengeScreen = getGameChallengeScreen();
		if (challengeScreen.isVisible() || mSubmittingRandom)
		{
			PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);
			prefs.loadPrefs();

			if (!prefs.userIsLoggedIn())
				challengeScreen.hide();
			else
			{
				challengeScreen.show();
				if (this.mSubmittingRandom)
				{
					submitRandomChallenge();
					// Cleared after the retry so a later restart does not submit again.
					this.mSubmittingRandom = false;
				}
			}
		}
	}

	/* Instantiate Layouts */
	private void allocate()
	{
		// Reads the screen width, binds the board view and applies the current rotation and
		// animation preferences, so a settings change takes effect on the next round.
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mScreenWidth = mDisplayMetrics.widthPixels;

		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this).loadPrefs();

		mBoard = (BoardComponent) findViewById(R.id.boardMain);
		mBoard.setTouchable(true);
		mBoard.setRotateEnabled(prefs.AccelRotateEnabled);
		mBoard.setAnimationCacheEnabled(prefs.AnimationsEnabled);
		SoundManager soundManager = ObjectRegistry.Instance().getSoundManager(this);
		mBoard.setSoundManager(soundManager);

		// HUD
		if (mHud == null)
			mHud = new HudSystem(this, this, this);
		// Board and HUD are linked both ways before createNewRound uses either.
		mHud.setBoard(mBoard);
		mBoard.setHudSystem(mHud);
	}

	/* Show the submenu screen */
	private void showSubmenuScreen(boolean returning)
	{
		// Reset game specs and summary
		mGameSpec = null;
		// Clearing spec and summary here means a later createRematch finds no summary and starts
		// nothing.
		mGameSummary = null;

		// On first launch the HUD does not exist yet, so only a return from a round releases it,
		// with the round's timer and sensor listener.
		if (returning)
		{
			getGameSummaryScreen().hide();
			// Releases the HUD and stops the round's countdown and accelerometer listener; on
			// first launch there is no HUD yet, hence the flag.
			mHud.release();
			mRunning = false;
			if (mHandlerTimer != null)
				mHandlerTimer.removeCallbacks(TimerRunnable);
			if (mSensorManager != null)
				mSensorManager.unregisterListener(this);
		}

		// Show the submenu screen
		SubmenuScreen screen = getSubmenuScreen();
		screen.show(this);


		// Pre-fetch the Full Screen Ad
		String fsLocation = AdDelegate.LOC_FS_GAME_AFTER_SUMMARY;
		FSAdPreloadListener fsListener = new FSAdPreloadListener(this);
		AdDelegate.preloadFSAd(this, fsListener, fsLocation);
	}

	/**
	 * Screen controllers come from ObjectRegistry on every call rather than being cached in
	 * fields.
	 */
	private SubmenuScreen getSubmenuScreen()
	{
		return ObjectRegistry.Instance().getSubmenuScreen(this, this);
	}

	public GameSummaryScreen getGameSummaryScreen()
	{
		// Passes the current mGameSpec, so the result depends on whether a round is set up.
		return getGameSummaryScreen(mGameSpec);
	}

	private GameSummaryScreen getGameSummaryScreen(GameSpec gs)
	{
		return ObjectRegistry.Instance().getGameSummaryScreen(this, this, gs);
	}

	private GameChallengeScreen getGameChallengeScreen()
	{
		return ObjectRegistry.Instance().getGameChallengeScreen(this, this);
	}

	public void showToast(final int resId, final int duration)
	{
		// Posted to the UI thread so background tasks can call it.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast toast = Toast.makeText(Game.this, resId, duration);
				toast.show();
			}
		});
	}

	public void showGameDialog(int id)
	{
		showDialog(id);
	}

	public void removeGameDialog(int id)
	{
		removeDialog(id);
	}

	/**
	 * Stores word and JSON before showDialog; because showDialog reuses a created dialog until
	 * removeDialog, the definition dialog's buttons remove it so the next word builds a fresh one.
	 */
	public void showDefinitionDialog(String word, String def)
	{
		this.mDefinitionWord = word;
		this.mDefinitionValue = def;
		showDialog(DIALOG_DEFINITION);
	}

	public void showLogin()
	{
		Intent i = new Intent(this, LoginSignUpActivity.class);
		startActivityForResult(i, LoginSignUpActivity.REQUEST_LOGIN_SIGNUP);
	}

	public boolean isRunning()
	{
		return mRunning;
	}

	public boolean isPaused()
	{
		return mPaused;
	}

	public void initiateRandomChallenge()
	{
		// Without connectivity only a toast is shown and no round starts.
		if (Utils.hasConnectivity(this))
		{
			// A generated spec aimed at "Random" with autosend set; autosend also stops
			// endGameSummary from offering the random-challenge flash or checking the random
			// requirement.
			GameSpec gameSpec = ObjectRegistry.Instance().getGameSolution(this);
			gameSpec.setOpponentUser("Random");
			gameSpec.setRandom(true);
			gameSpec.setAutosend(true);

			startNewGame(gameSpec);
		}
		else
		{
			// No Connectivity: notify user
			showToast(R.string.internet_required, Toast.LENGTH_SHORT);
		}
	}

	public void hideFlash()
	{
		if (mGameFlash != null)
			mGameFlash.hide();
	}

	public void startNewGame()
	{
		GameSpec gameSpec = ObjectRegistry.Instance().getGameSolution(this);
		startNewGame(gameSpec);
	}

	public void startNewGame(GameSpec gameSpec)
	{
		// getGameSummaryScreen here still sees the previous spec, because mGameSpec is assigned
		// only after allocate and the pause overlay are handled.
		getSubmenuScreen().hide();
		getGameSummaryScreen().hide();
		// allocate must run before createNewRound, which uses the board and HUD it binds.
		allocate();
		hidePauseScreen();
		mGameSpec = gameSpec;

		createNewRound();
	}

	public void showPauseScreen()
	{
		// Listeners are bound each time the overlay appears, all to the shared handler.
		mPausedGameOverlay = (FrameLayout) findViewById(R.id.paused_game_overlay);

		ImageView closeButton = (ImageView) findViewById(R.id.paused_screen_button_x);
		closeButton.setOnClickListener(handler);

		LinearLayout backToMenu = (LinearLayout) findViewById(R.id.paused_back_to_menu);
		backToMenu.setOnClickListener(handler);

		TextView resume = (TextView) findViewById(R.id.paused_continue);
		resume.setOnClickListener(handler);

		TextView endGame = (TextView) findViewById(R.id.paused_end_game);
		endGame.setOnClickListener(handler);

		TextView foundSummary = (TextView) findViewById(R.id.paused_found_summary);
		foundSummary.setOnClickListener(handler);
		String summary = new String();
		// With 3 words found of 40, the text reads "You've found 3 of 40 words"; it stays empty
		// when there is no HUD or spec.
		if (mHud != null && mGameSpec != null)
		{
			int found = mHud.getFoundWords().size();
			int total = mGameSpec.getWordsMap().size();
			summary = String.format("You've found %d of %d words", found, total);
		}
		foundSummary.setText(summary);

		// Adjust bottom margin if paused screen ad will be displaying
		if (!Utils.isFullVersion(this))
		{
			LinearLayout bottomRow = (LinearLayout) findViewById(R.id.paused_bottom_row);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomRow.getLayoutParams();
			lp.setMargins(0, 0, 0, Utils.getDip(this, 60));
			bottomRow.setLayoutParams(lp);
		}

		mPausedGameOverlay.setVisibility(View.VISIBLE);
	}

	public void hidePauseScreen()
	{
		if (mPausedGameOverlay != null)
			mPausedGameOverlay.setVisibility(View.INVISIBLE);
	}

	private void createNewRound()
	{
		// Preferences are reloaded so grid size, time limit and toggles reflect the latest
		// settings.
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);
		prefs.loadPrefs();

		// Get the letter array
		char[][] letterArray;
		// A spec carrying letters, as a received challenge does, replays those letters and sets
		// its mode in preferences; otherwise the board generates a new grid.
		if (mGameSpec != null && mGameSpec.getLetterArray() != null)
		{
			prefs.setGameMode(mGameSpec.getMode());
			mBoard.setParameters(mScreenWidth, prefs.GridSize, 6);
			letterArray = mBoard.CreateNewRound(mGameSpec.getLetterArray());
		}
		else
		{
			mBoard.setParameters(mScreenWidth, prefs.GridSize, 6);
			letterArray = mBoard.CreateNewRound();
		}

		// calculate all possible words on client
		boolean solved = mGameSpec.isSolved();
		if (!solved)
		{
			SolutionAlgorithm solutionAlgorithm = ObjectRegistry.Instance().getSolutionAlgorithm(this);
			Hashtable<String, Integer> allWords = solutionAlgorithm.solve(letterArray, prefs.GridSize, prefs.GridSize);
			mGameSpec.setAllWordsSolution(allWords);
		}

		mBoard.requestLayout();
		mBoard.setAnimationEnabled(prefs.AnimationsEnabled);

		// Display the game
		mHud.show();
		mHud.displayGame(mGameSpec);
		mHud.reset();
		mHud.setAllWords(mGameSpec.getWordsMap());
		mHud.setTimer(prefs.TimeLimitSeconds * 1000);

		// Register a listener for the phone's accelerometer
		if (mSensorManager != null)
		{
			Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer != null)
				mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME, null);
		}

		// Register timer for updating countdown
		mRunning = true;
		mPaused = false;
		getGameSummaryScreen().hide();
		getGameChallengeScreen().hide();

		// Any pending tick is removed before a new handler starts, so only one loop ever runs; two
		// loops would each subtract 100 ms and halve the round.
		if (mHandlerTimer != null)
			mHandlerTimer.removeCallbacks(TimerRunnable);
		mHud.setTimerVisibility(prefs.TimerEnabled);
		if (prefs.TimerEnabled)
		{
			mHandlerTimer = new Handler();
			mHandlerTimer.postDelayed(TimerRunnable, 100);
		}

		// Log preference settings to flurry
		Map<String, String> gameDefParams = new HashMap<String, String>();
		gameDefParams.put("Game_Mode", String.valueOf(mGameSpec.getMode()));
		Boolean registered_mp = prefs.userIsLoggedIn();
		gameDefParams.put("Registered_MP", String.valueOf(registered_mp));
		if (registered_mp)
		{
			gameDefParams.put("MP_Username", prefs.getUsername());
			gameDefParams.put("MP_Rank", String.valueOf(prefs.ChallengeUserRank));
			gameDefParams.put("Multiplayer_Game", String.valueOf(mGameSpec.isMultiplayerGame()));
			gameDefParams.put("Is_Random", String.valueOf(mGameSpec.isRandom()));
		}
		FlurryAgent.logEvent(EVENT_START_GAME_ROUND, gameDefParams, true);
	}

	@Override
	public void onPause()
	{
		// Called by the system and also directly by the timer on expiry and by the menu key, so
		// setting the paused flag is what stops the countdown.
		Log.d(TAG, "onPause()");
		super.onPause();

		// Pause game; the overlay is shown only over a running round, the only one onResume hides
		// it from
		mPaused = true;
		if (mRunning)
			showPauseScreen();

		// Pause Advertisement Display
		mBannerAd.pauseAd();

		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);

		// If app is closing, release the AdSpec and screen resources held in memory
		if (isFinishing())
		{
			AdDelegate.clearAdSpecMemory();
			ObjectRegistry.Instance().releaseScreenControllerResources(this);
		}

		mFbUiHelper.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		if (bundle != null)
		{
			// Found and hinted words, remaining milliseconds, score and the spec's extras are
			// saved only while a round has both a HUD and a spec.
			if (mHud != null && mGameSpec != null)
			{
				//save current state of game
				ArrayList<String> foundWords = mHud.getFoundWords();
				bundle.putStringArrayList("found_words", foundWords);

				ArrayList<String> hintedWords = mHud.getHintedWords();
				bundle.putStringArrayList("hinted_words", hintedWords);

				bundle.putLong("timer_value", mHud.getTime());
				bundle.putInt("score", mHud.getScore());
				bundle.putBundle("game_spec", mGameSpec.getExtras());
			}


			mFbUiHelper.onSaveInstanceState(bundle);

		}
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle)
	{
		// Values are applied only when a HUD already exists, and each key is restored only if
		// present.
		if (bundle != null && mHud != null)
		{
			if (bundle.containsKey("game_spec"))
			{
				mGameSpec = new GameSpec(bundle.getBundle("game_spec"));
			}

			if (bundle.containsKey("found_words"))
			{
				mHud.setFoundWords(bundle.getStringArrayList("found_words"));
			}

			if (bundle.containsKey("hinted_words"))
			{
				mHud.setHintedWords(bundle.getStringArrayList("hinted_words"));
			}

			if (bundle.containsKey("timer_value"))
			{
				mHud.setTimer(bundle.getLong("timer_value"));
			}

			if (bundle.containsKey("score"))
			{
				mHud.setScore(bundle.getInt("score"));
			}
		}

		super.onRestoreInstanceState(bundle);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Also called directly by the overlay buttons and the back and menu keys to resume a
		// paused round.
		Log.d(TAG, "onResume(), mRunning=" + mRunning + ", mPaused=" + mPaused);

		// Update mylist and submenu
		updateMenuLists();

		// Resume Advertisements
		if (mPaused)
			mBannerAd.resumeAd();

		// For a running round: clear the paused flag, restart a single countdown loop if the timer
		// is enabled, re-register the accelerometer and hide the overlay.
		if (mRunning)
		{
			mPaused = false;

			if (mHandlerTimer != null)
				mHandlerTimer.removeCallbacks(TimerRunnable);

			PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);
			if (prefs.TimerEnabled)
			{
				mHandlerTimer = new Handler();
				mHandlerTimer.postDelayed(TimerRunnable, 100);
			}

			// Register a listener for the phone's accelerometer
			if (mSensorManager != null)
			{
				Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if (accelerometer != null)
					mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME, null);
			}

			hidePauseScreen();
		}

		mFbUiHelper.onResume();
	}

	@Override
	public void onStop()
	{
		Log.d(TAG, "onStop()");

		// Stops the countdown while not visible; onResume restarts it for a running round.
		if (mHandlerTimer != null)
			mHandlerTimer.removeCallbacks(TimerRunnable);

		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy()");
		// Releases screen controllers, ad memory and both ads before the Facebook helper and the
		// superclass.
		ObjectRegistry.Instance().releaseScreenControllerResources(this);
		AdDelegate.clearAdSpecMemory();
		mBannerAd.removeAd();
		mFullScreenAd.cancelAd(this);
		mGameSpec = null;

		mFbUiHelper.onDestroy();
		super.onDestroy();
	}

	private void endGameSummary()
	{
		// The mRunning guard means the timer expiry and the End Game button together still produce
		// only one summary.
		if (mRunning)
		{
			mPaused = true;
			mRunning = false;
			hidePauseScreen();
			if (mHandlerTimer != null)
				mHandlerTimer.removeCallbacks(TimerRunnable);

			// Score is read before the summary is built and used for the random requirement's
			// minimum-points test.
			int pointsFound = mHud.getScore();

			mGameSummary = getGameSummary();

			getGameSummaryScreen().show();
			getGameSummaryScreen().displayGameStats(mGameSummary);

			ChallengeSystem.RandomRequirement randReq = ObjectRegistry.Instance().getRandomRequirement();
			// The random-challenge prompt is considered only for rounds not auto-sent and when the
			// stored requirement says it is needed.
			if (randReq != null && mGameSpec != null && !mGameSpec.isAutosend() && randReq.isNeeded())
			{
				boolean show = true;
				// A negative bound disables that test. Word share is compared in percent: with a
				// minimum of 20 and pctWords() of 0.15, 15 < 20 and no prompt is shown.
				if (randReq.getMinPercentWords() >= 0 && mGameSummary.pctWords() * 100 < randReq.getMinPercentWords())
					show = false;

				if (randReq.getMaxPercentWords() >= 0 && mGameSummary.pctWords() * 100 > randReq.getMaxPercentWords())
					show = false;

				if (randReq.getMinPoints() >= 0 && pointsFound < randReq.getMinPoints())
					show = false;

				PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);
				// A qualifier mode above zero must match the current preference mode.
				if (randReq.getQualifierGameMode() > 0 && prefs.GameMode != randReq.getQualifierGameMode())
					show = false;

				if (show)
				{
					// The flash offers a submit button that sends the summary as a random
					// challenge; its action listener disables the stored random requirement.
					FlashDelegate flash = new FlashDelegate(Game.this, R.string.alert_random_message);
					flash.setCallToAction(R.drawable.button_orange, R.string.alert_submit, new FlashDelegate.ctaButtonWrapper()
					{
						public void onClick(View v) { submitRandomChallenge(); }
					}, 140, 50);
					flash.show(400);
					setGameFlash(flash);
					flash.setActionListener(new FlashDelegate.ActionListener()
					{
						public void onClick() { ObjectRegistry.Instance().disableRandomRequirement(); }
					});
				}

			}

			// If no random requirement, check if needed while at the summary screen
			if (randReq == null && mGameSpec != null && Utils.hasConnectivity(this) && !mGameSpec.isAutosend())
				new getRandomNeeded().execute();

			// End Flurry Timer for Game Start+End Event
			FlurryAgent.endTimedEvent(EVENT_START_GAME_ROUND);
		}
	}

	/**
	 * Asks the challenge system whether a random challenge is needed for the current game mode,
	 * rechecking connectivity off the UI thread.
	 */
	private class getRandomNeeded extends AsyncTask<Void, Void, ChallengeSystem.RandomRequirement>
	{

		@Override
		protected ChallengeSystem.RandomRequirement doInBackground(Void...params)
		{

			Context context = Game.this;
			ChallengeSystem.RandomRequirement requirement = null;
			if (Utils.hasConnectivity(context))
			{
				PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(context);
				ChallengeSystem challengeSystem = ObjectRegistry.Instance().getChallengeSystem(context);

				requirement = challengeSystem.checkRandomNeeded(prefs.GameMode);
			}

			return requirement;
		}

		@Override
		protected void onPostExecute(ChallengeSystem.RandomRequirement result)
		{
			// Only a non-null result is stored, so a failed check leaves nothing set and the next
			// round asks again.
			if (result != null)
				ObjectRegistry.Instance().setRandomRequirement(result);
		}

	}

	public void createRematch()
	{
		// The spec is cleared first, so with no summary this leaves no spec and starts nothing.
		mGameSpec = null;

		if (mGameSummary != null)
		{
			// A new generated spec against the same opponent name and rank, sent automatically
			// when the round ends.
			mGameSpec = ObjectRegistry.Instance().getGameSolution(this);
			mGameSpec.setOpponentUser(mGameSummary.getOpponentName());
			mGameSpec.setOpponentRank(mGameSummary.getOpponentRank());
			mGameSpec.setAutosend(true);

			startNewGame(mGameSpec);
		}
	}

	public boolean submitChallenge(String userDestination)
	{
		boolean result = false;
		boolean proceed = true;

		// If unspecified or if a generic identifier for random user, set destination to a random user
		if (userDestination.equals("") || userDestination.toLowerCase().equals("random"))
		{
			userDestination = "Random";
			proceed = true; }
		else if (userDestination.length() < ChallengeSystem.MIN_USERNAME_LENGTH)
		{
			showToast(R.string.challenge_invalid_username, Toast.LENGTH_SHORT);
			return result;
		}

		if (proceed)
		{
			// mGameSummary must exist here; the destination is written into it before the send
			// task takes it.
			mGameSummary.setOpponentName(userDestination);

			showGameDialog(DIALOG_SENDING_CHALLENGE);

			TaskSendChallenge task = new TaskSendChallenge(this, this, this);
			task.execute(mGameSummary);
		}

		result = proceed;

		return result;
	}

	public void showAwardsDialog(ArrayList<CustomListItem> awards)
	{
		// A null or empty list shows nothing.
		if (awards != null)
		{
			if (awards.size() == 0)
				return;

			Handler awardsDialogHandler = new Handler();

			final Game game = this;

			class AwardsRunnable implements Runnable
			{
				ArrayList<CustomListItem>	mItems;

				AwardsRunnable(ArrayList<CustomListItem> values)
				{
					this.mItems = values;
				}

				@Override
				public void run()
				{
					final CustomDialog awardsDialog = new GameDialogFactory(game).createAwardsDialog(this.mItems);
					awardsDialog.setOwnerActivity(game);
					awardsDialog.setTitle(R.string.dialog_congratulations);
					awardsDialog.setNegativeButton(R.string.ok, new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							awardsDialog.dismiss();
						}
					});
					awardsDialog.show();
				}
			}

			// Show the dialog after a short delay
			awardsDialogHandler.postDelayed(new AwardsRunnable(awards), 200);
		}
	}

	private GameSummary getGameSummary()
	{
		GameSummary gameSummary = null;

		// Returns null when there is no spec or board.
		if (mGameSpec == null || mBoard == null)
		{
			// Do nothing
		}
		else
		{
			gameSummary = new GameSummary();

			PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);

			// The spec's mode wins when above zero, otherwise the preference mode is used.
			int gameMode;
			if (mGameSpec != null)
				if (mGameSpec.getMode() > 0)
					gameMode = mGameSpec.getMode();
				else
					gameMode = prefs.GameMode;
			else
				gameMode = prefs.GameMode;

			String language = getString(R.string.language);
			ArrayList<String> allWords = new ArrayList<String>(mGameSpec.getWordsMap().keySet());

			int vCode = ObjectRegistry.Instance().getVersionCode(this);
			// Time is stored in whole seconds: getTimeFull() of 90000 ms gives 90. Max score comes
			// from calcMaxScore over the spec's words.
			gameSummary.setScore(mHud.getScore())
					.setLocalUser(prefs.getUsername())
					.setGameMode(gameMode)
					.setScoreMax(calcMaxScore())
					.setGridSize(mBoard.getLetterArray().length)
					.setTimeSeconds((int) mHud.getTimeFull() / 1000)
					.setLetters(mBoard.getOneDimOriginalLetterArray())
					.setLanguage(language)
					.setFoundWords(mHud.getFoundWords())
					.setAllWords(allWords)
					.setHintedWords(mHud.getHintedWords())
					.setVersionCode(vCode)
					.setRemainingTime(mHud.getTime());

			// Opponent details mark the summary as multiplayer and carry the game id, score, rank
			// and invite flag.
			if (mGameSpec != null && mGameSpec.getOpponentUser() != null)
			{
				gameSummary.setMultiplayer(true)
						.setGameId(mGameSpec.getGameId())
						.setOpponentName(mGameSpec.getOpponentUser())
						.setOpponentScore(mGameSpec.getOpponentScore())
						.setOpponentRank(mGameSpec.getOpponentRank())
						.setIsFbInvite(mGameSpec.isFbInvite());
			}
		}

		return gameSummary;
	}

	public void startRandomGame()
	{
		this.fetchRandomGame();
	}

	private void fetchRandomGame()
	{
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);

		// Offline gives a toast, logged in fetches a random game in the background, otherwise the
		// login screen opens for a result.
		if (!Utils.hasConnectivity(this))
		{
			String msg = getString(R.string.internet_required);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		else if (prefs.userIsLoggedIn())
		{
			TaskGetRandomGame task = new TaskGetRandomGame(this, this);
			task.execute();
		}
		else
		{
			// prompt the user to log in
			Intent i = new Intent(this, LoginSignUpActivity.class);
			startActivityForResult(i, LoginSignUpActivity.REQUEST_LOGIN_SIGNUP);
		}
	}

	private void submitRandomChallenge()
	{
		// Cleared first so only the logged-out branch leaves a retry pending.
		mSubmittingRandom = false;
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);

		if (!prefs.userIsLoggedIn())
		{
			// Login opens without a result code; mSubmittingRandom lets onRestart resubmit when
			// the user comes back.
			Intent i = new Intent(this, LoginSignUpActivity.class);
			startActivity(i);
			this.mSubmittingRandom = true;

		}
		else
		{
			// Sends the summary to "Random" and hides the flash so it cannot be submitted twice.
			showDialog(DIALOG_SENDING_CHALLENGE);

			mGameSummary.setOpponentName("Random");
			TaskSendChallenge task = new TaskSendChallenge(this, this, this);
			task.execute(mGameSummary);

			hideFlash();
		}
	}

	@SuppressWarnings("serial")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Every progress dialog is shown as soon as it is built; ids without a case, a failed
		// definition parse and the early exits of the Facebook case return null.
		Dialog dialog = null;
		CustomDialog customDialog;

		switch (id)
		{
			case DIALOG_GETTING_RANDOM_GAME:
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(getString(R.string.dialog_getting_random_game));
				dialog.setCancelable(false);
				dialog.show();
				break;

			case DIALOG_SENDING_CHALLENGE:
				dialog = getProgressDialog(R.string.dialog_sending_challenge);
				break;

			case DIALOG_SENDING_RESPONSE:
				dialog = getProgressDialog(R.string.dialog_sending_response);
				break;

			case DIALOG_REPORTING_WORD:
				dialog = getProgressDialog(R.string.dialog_reporting_word);
				break;

			case DIALOG_GETTING_DEFINITION:
				dialog = getProgressDialog(R.string.dialog_getting_definition);
				break;

			case DIALOG_FETCHING_USER_DATA:
				dialog = getProgressDialog(R.string.dialog_fetching_user_data);
				break;

			case DIALOG_DEFINITION:
				try
				{
					// The stored definition must parse as a JSON array; any failure is caught,
					// printed and reported with a toast.
					JSONArray definition = new JSONArray(mDefinitionValue);

					final Game game = this;
					customDialog = new GameDialogFactory(this).createDefinitionDialog(definition, mDefinitionWord);
					dialog = customDialog;

					customDialog.setTitle(R.string.dialog_definition);
					customDialog.setPositiveButtonListener(R.string.ok, new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							mDefinitionVisible = false;
							removeDialog(DIALOG_DEFINITION);
						}
					});

					customDialog.setNegativeButton(R.string.report, new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Reporting needs connectivity; on success the reporting progress
							// dialog replaces the definition dialog.
							if (Utils.hasConnectivity(game))
							{
								TaskReportWord task = new TaskReportWord();
								task.execute(mDefinitionWord);
								showDialog(DIALOG_REPORTING_WORD);
								removeDialog(DIALOG_DEFINITION);
								mDefinitionVisible = false;
							}
							else
							{
								Toast.makeText(game, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
							}
						}
					});

					customDialog.setCloseButton(new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DIALOG_DEFINITION);
						}
					});

					mDefinitionVisible = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					String msg = getString(R.string.definition_fail);
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}

				break;

			case DIALOG_RANK:
			{
				PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);
				prefs.loadPrefs();

				// Rank, rank name, wins and next rank are taken from freshly loaded preferences
				// and formatted as simple HTML.
				int rank = prefs.ChallengeUserRank;
				int rankIconId = AwardSystem.getIcon(rank);
				String username = prefs.getUsername();

				// Build the profile summary text
				String profileMessage = "<b> " + username + "</b><br/><br/>"
						+ getString(R.string.challenge_current_rank) + "<br/><b> "
						+ AwardSystem.getRankName(rank) + "</b><br/><br/>"
						+ getString(R.string.challenge_multiplayer_wins) + "  <b>"
						+ prefs.MultiplayerWins + "</b><br/><br/>"
						+ getString(R.string.challenge_next_rank) + "  <b>" + prefs.NextRank
						+ "</b>";

				// A logged-out user gets a sign-up button that opens the login screen for a
				// result; a logged-in user gets only OK and close.
				if (!prefs.userIsLoggedIn())
				{
					// Invite the user to sign up
					profileMessage = profileMessage + "<br/><br/>" + getString(R.string.dialog_rank_signup);

					customDialog = new GameDialogFactory(this).createProfileDialog(rankIconId, profileMessage);
					dialog = customDialog;
					customDialog.setPositiveButtonListener(R.string.signup, new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DIALOG_RANK);
							Intent i = new Intent(Game.this, LoginSignUpActivity.class);
							startActivityForResult(i, LoginSignUpActivity.REQUEST_LOGIN_SIGNUP);
						}
					});
					customDialog.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DIALOG_RANK);
						}
					});
				}
				else
				{
					customDialog = new GameDialogFactory(this).createProfileDialog(rankIconId, profileMessage);
					dialog = customDialog;
					customDialog.setPositiveButtonListener(R.string.ok, new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DIALOG_RANK);
						}
					});
					customDialog.enableCloseButtonOnly(new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
				}

				customDialog.setTitle(R.string.dialog_rank_title);
				break;
			}

			case DIALOG_POST_FB:
			{
				// Without a summary there is nothing to post and no dialog is built.
				if (mGameSummary == null)
					break;

				int awardFlag = -1;

				// Check that user has granted publish permissions; If not, request permission
				Session session = Session.openActiveSession(this, false, null);
				// An open session without publish permission requests it and builds no dialog this
				// time; with no open session one is opened and its callback shows this dialog
				// again.
				if (session != null && session.isOpened())
				{
					List<String> permissions = session.getPermissions();
					if (!permissions.contains("publish_actions"))
					{
						String[] newPermissions = { "publish_actions" };
						Session.NewPermissionsRequest npr = new Session.NewPermissionsRequest(this, Arrays.asList(newPermissions));
						session.requestNewPublishPermissions(npr);
						break;
					}
				}
				else
				{
					Session.StatusCallback statusCallback = new Session.StatusCallback()
					{
						@Override
						public void call(Session session, SessionState state, Exception exception)
						{
							showGameDialog(DIALOG_POST_FB);
						}
					};
					FBDelegate.openFbSession(this, statusCallback);
					break;
				}

				// Find the "best" achievement
				ArrayList<Award> items = getGameSummaryScreen().getAwardItems();
				// The award with the smallest type value is treated as best: types 3, 1 and 5 give
				// 1; with no awards the flag stays -1.
				int numAwards = items == null ? 0 : items.size();
				if (numAwards > 0)
				{
					Integer[] itemArray = new Integer[numAwards];
					for (int i = 0; i < numAwards; i++)
						itemArray[i] = items.get(i).getType();
					awardFlag = Collections.min(Arrays.asList(itemArray));
				}

				// Generate the FB stream post message
				String message = new FBHelpers().generatePostMessage(this, mGameSummary, awardFlag);

				// Create and display the dialog
				customDialog = new GameDialogFactory(this).createFBDialog(message);
				dialog = customDialog;
				final CustomDialog fbDialog = customDialog;
				customDialog.setPositiveButtonListener(R.string.post_fb, new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The publish task receives both the share dialog and the progress dialog
						// so it can close them.
						ProgressDialog pd = getProgressDialog(R.string.dialog_progress_post_to_wall);
						pd.show();

						// Kick off the task to publish to fb stream
						TaskFbPublishToStream task = new TaskFbPublishToStream(Game.this);
						task.execute(fbDialog, pd);
					}
				});
				customDialog.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						removeDialog(DIALOG_POST_FB);
					}
				});
				break;
			}
		}

		return dialog;
	}

	private ProgressDialog getProgressDialog(int messageId)
	{
		// Cancelable and shown immediately, so callers only need removeDialog or dismiss to close
		// it.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(messageId));
		dialog.setCancelable(true);
		dialog.show();

		return dialog;
	}

	public void returnToSubmenu()
	{
		if (mFullScreenAd.hasAd())
		{
			// Whatever the ad does, whether skipped, missing or dismissed, the submenu is shown
			// afterwards.
			final class ShowFSAdListener implements IShowFSAdListener
			{
				public void onShouldNotShow(Activity activity) { showSubmenuScreen(true); }
				public void onNoAdToShow(Activity activity) { showSubmenuScreen(true); }
				public void onShownAdDismissed(Activity activity) { showSubmenuScreen(true); }
			}
			mFullScreenAd.showFSAd(this, new ShowFSAdListener());
		}
		else
			showSubmenuScreen(true);
	}

	private int calcMaxScore()
	{
		int maxScore = 0;

		// Sums each solvable word's value: words worth 1, 2 and 5 give 8; with no spec the result
		// is 0.
		if (mGameSpec != null)
		{
			for (String entry : mGameSpec.getWordsMap().keySet())
				maxScore += ScoreSystem.getWordValue(entry);
		}

		return maxScore;
	}

	public boolean onBackToMenu()
	{
		boolean result;
		String message;

		// Games with a server id above zero get the stronger quit warning.
		if (mGameSpec != null && mGameSpec.getGameId() > 0)
			message = getString(R.string.dialog_quit_warn);
		else
			message = getString(R.string.dialog_quit_confirm);

		// Confirmation is asked only when points were scored or the game has a server id;
		// otherwise the player leaves at once and false is returned.
		if ((mHud != null && mHud.getScore() > 0) || (mGameSpec != null && mGameSpec.getGameId() > 0))
		{
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.confirm)
					.setMessage(message)
					.setNegativeButton(R.string.yes, new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The "yes" choice sits on the negative button: it builds the summary,
							// submits it as a challenge response and returns to the submenu.
							mGameSummary = getGameSummary();
							TaskSubmitChallengeResponse task = new TaskSubmitChallengeResponse(Game.this, Game.this);
							task.execute(mGameSummary);

							returnToSubmenu();
						}
					})
					.setPositiveButton(R.string.no, null)
					.show();

			result = true;
		}
		else
		{
			returnToSubmenu();
			result = false;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		// Every key's character is passed to the HUD first, whatever the key.
		char c = (char) event.getUnicodeChar();

		if (mHud != null)
			mHud.pressKey(c);

		// Back closes, in order: the app from the submenu, the definition dialog, the challenge
		// screen, the summary screen, then a running round, where it resumes if paused or asks to
		// quit.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (getSubmenuScreen().isVisible())
			{
				ObjectRegistry.Instance().releaseScreenControllerResources(this);
				this.finish();
				return result;
			}
			else if (mDefinitionVisible)
			{
				removeDialog(DIALOG_DEFINITION);
				mDefinitionVisible = false;
				return result;
			}
			else if (getGameChallengeScreen().isVisible())
			{
				getGameChallengeScreen().hide();
				return result;
			}
			else if (getGameSummaryScreen().isVisible())
			{
				returnToSubmenu();
				return result;
			}
			else if (mRunning)
			{
				if (mPaused)
					onResume();
				else
					return (onBackToMenu());
				return false;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key toggles pause for a running round and is always consumed.
			if (mRunning)
			{
				if (mPaused)
					onResume();
				else
					onPause();
			}
			return false;
		}

		// Keys not consumed above, including back with nothing to close, go to the superclass.
		result = super.onKeyDown(keyCode, event);

		return result;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Pass accelerometer values to the board, which updates its orientation
		synchronized (this)
		{
			// Raw x, y and z readings are handed to the board under the activity's lock.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				// Get accelerometer values
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				mBoard.setOrientation(x, y, z);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/*
	 * 
	 * 		HANDLERS
	 * 
	 */
	View.OnClickListener	handler	= new View.OnClickListener()
									{
										@Override
										public void onClick(View view)
										{
											// One listener serves the summary's share button and
											// the four pause-overlay controls.
											int id = view.getId();
											if (id == R.id.game_summary_fb_share)
												showDialog(DIALOG_POST_FB);

											else if (id == R.id.paused_screen_button_x || id == R.id.paused_continue)
											{
												onResume();
											}
											else if (id == R.id.paused_back_to_menu)
											{
												onBackToMenu();
											}
											else if (id == R.id.paused_end_game)
											{
												endGameSummary();
											}
										}
									};

	private class TaskReportWord extends AsyncTask<String, Void, Void>
	{
		private Context	mContext;

		@Override
		protected Void doInBackground(String... params)
		{
			if (params == null || params.length == 0)
			{
				//no word specified, exit
			}
			else
			{
				// The context is captured in the background so onPostExecute can show the toast
				// with it.
				mContext = getBaseContext();

				ConnectionUtils cu = ObjectRegistry.Instance().getConnectionUtils(mContext);
				cu.reportWord(params[0]);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Closes the reporting progress dialog and confirms the report with a toast.
			removeDialog(DIALOG_REPORTING_WORD);
			Toast.makeText(mContext, R.string.report_message, Toast.LENGTH_SHORT).show();
		}
	}

	public FlashDelegate getGameFlash()
	{
		// Created lazily so callers always get a flash even before endGameSummary sets one.
		if (mGameFlash == null)
		{
			mGameFlash = new FlashDelegate(this);
		}

		return mGameFlash;
	}

	public void setGameFlash(FlashDelegate flash)
	{
		this.mGameFlash = flash;
	}

	public BannerAdAdapter getmBannerAd()
	{
		return mBannerAd;
	}

	public void setmBannerAd(BannerAdAdapter mBannerAd)
	{
		this.mBannerAd = mBannerAd;
	}

	public FSAdAdapter getmFullScreenAd()
	{
		return mFullScreenAd;
	}

	public void setmFullScreenAd(FSAdAdapter mFullScreenAd)
	{
		this.mFullScreenAd = mFullScreenAd;
	}
}

/*
 * Keeps one process-wide instance that lazily creates and then reuses the app's subsystems, so
 * every caller shares the same preferences, database, connection helpers and so on. Subsystems
 * receive the application context, so the cached objects do not keep an activity alive. It also
 * caches screen controllers per Game until they are released, and holds a queue of pre-solved
 * games that getGameSolution consumes while starting a background solve for the next one. Only
 * Instance() is synchronized; the lazy getters are not.
 */
package com.melvono.WordTwist.Core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ObjectRegistry {
	public DictionarySystem dictionary;
	private PreferenceSystem prefsSystem;
	private ScoreSystem scoreSystem;
	private ChallengeSystem challengeSystem;
	private AwardSystem awardSystem;
	private SoundManager soundManager;
	private VibrateSystem vibrateSystem;
	private SQLiteManager SQLite;
	private ConnectionUtils mConnectionUtils;
	private FBConnectionUtils mFBConnectionUtils;
	// Each Game has its own screens, as a second Game can start while the first is still alive.
	private Map<Game, GameSummaryScreen> mSummaryScreens = new HashMap<Game, GameSummaryScreen>();
	private Map<Game, SubmenuScreen> mSubmenuScreens = new HashMap<Game, SubmenuScreen>();
	private Map<Game, GameChallengeScreen> mChallengeScreens = new HashMap<Game, GameChallengeScreen>();
	private static ObjectRegistry _instance = null;
	private AsyncSolver mAsyncSolver;
	private ChallengeSystem.RandomRequirement mRandomRequirement;
	private SolutionAlgorithm mSolutionAlgorithm;
	/**
	 * FIFO queue: setSolvedGame adds at the tail and getGameSolution polls the head.
	 */
	private LinkedList<GameSpec> mGameSolutions = new LinkedList<GameSpec>();
	private static String EVENT_SOLVE_GAME = "SolveGameSolution";
	

	private ObjectRegistry() { }

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized ObjectRegistry Instance() {
		if (_instance == null) {
			_instance = new ObjectRegistry();
		}
		return _instance;
	}
	
	/**
	 * Like the other lazy getters, the context from the first call fixes the application context
	 * used; later context arguments are ignored.
	 */
	public ConnectionUtils getConnectionUtils(Context context) {
		if (mConnectionUtils == null) {
			mConnectionUtils = new ConnectionUtils(context.getApplicationContext());
		}
		
		return mConnectionUtils;
	}
	
	public FBConnectionUtils getFBConnectionUtils(Context context) {
		if (mFBConnectionUtils == null) {
			mFBConnectionUtils = new FBConnectionUtils(context.getApplicationContext());
		}
		
		return mFBConnectionUtils;
	}
	
	public PreferenceSystem getPreferenceSystem(Context context) {
		if (prefsSystem == null) {
			prefsSystem = new PreferenceSystem(context.getApplicationContext());
		}
		
		return prefsSystem;
	}
	
	public ScoreSystem getScoreSystem() {
		if (scoreSystem == null) {
			scoreSystem = new ScoreSystem();
		}
		
		return scoreSystem;
	}

	public ChallengeSystem getChallengeSystem(Context context) {
		if (challengeSystem == null) {
			challengeSystem = new ChallengeSystem(context.getApplicationContext());
		}
		
		return challengeSystem;
	}
	
	public AwardSystem getAwardSystem(Context context) {
		if (awardSystem == null) {
			awardSystem = new AwardSystem(context.getApplicationContext());
		}
		
		return awardSystem;
	}
	
	public SoundManager getSoundManager(Context context) {
		if (soundManager == null) {
			soundManager = new SoundManager(context.getApplicationContext());
		}
		
		return soundManager;
	}
	
	public VibrateSystem getVibrateSystem(Context context) {
		if (vibrateSystem == null) {
			vibrateSystem = new VibrateSystem(context.getApplicationContext());
		}
		
		return vibrateSystem;
	}
	
	public SQLiteManager getSQLiteManager(Context context) {
		if (SQLite == null) {
			SQLite = new SQLiteManager(context.getApplicationContext());
		}
		
		return SQLite;
	}
	
	public DictionarySystem getDictionary(Context context) {
		if (dictionary == null) {
			dictionary = new DictionarySystem(context.getApplicationContext());
		}
		
		return dictionary;
	}
	
	public void setRandomRequirement(ChallengeSystem.RandomRequirement randomRequirement) {
		mRandomRequirement = randomRequirement;
	}
	
	/**
	 * Needs setRandomRequirement to have stored a non-null value first, otherwise this throws
	 * NullPointerException.
	 */
	public void disableRandomRequirement() {
		mRandomRequirement.setNeeded(false);
	}
	
	public ChallengeSystem.RandomRequirement getRandomRequirement() {
		return mRandomRequirement;
	}
	
	public SolutionAlgorithm getSolutionAlgorithm(Context context) {
		if (mSolutionAlgorithm == null) {
			mSolutionAlgorithm = new SolutionAlgorithm(context.getApplicationContext());
		}
		
		return mSolutionAlgorithm;
	}
	
	/**
	 * Discards every queued solution by swapping in a new empty list.
	 */
	public void clearGameSolutions() {
		mGameSolutions = new LinkedList<GameSpec>();
	}
	
	/**
	 * Each call starts a new AsyncSolver and replaces the reference to the previous one.
	 */
	public void generateNewSolution(Context context) {
		Context appContext = context.getApplicationContext();
		mAsyncSolver = new AsyncSolver();
		mAsyncSolver.execute(appContext);
	}
	
	public void setSolvedGame(GameSpec game) {
		mGameSolutions.offer(game);
	}
	
	/**
	 * With an empty queue, returns a new default GameSpec at once and starts a solve for next
	 * time. Otherwise it starts a solve for the next request and returns the oldest queued game.
	 * Example: with two games queued, the call returns the first, leaves one, and starts one more
	 * solve.
	 */
	public GameSpec getGameSolution(Context context) {
		GameSpec value;
		
		if (mGameSolutions == null || mGameSolutions.size() == 0) {
			value = new GameSpec();
			generateNewSolution(context);
		} else {
			PreferenceSystem prefs = getPreferenceSystem(context);
			Map<String, String> params = new HashMap<String, String>();
			params.put("GameMode", prefs.getGameMode());
			FlurryAgent.logEvent(EVENT_SOLVE_GAME, params, true);
			generateNewSolution(context);
			// The timed event ends right after the solver is launched, so it measures only the
			// launch, not the solving.
			FlurryAgent.endTimedEvent(EVENT_SOLVE_GAME);
			
			value = mGameSolutions.poll();
		}
		
		return value;
	}

	
	/**
	 * Returns the versionCode of the package that contains the WordTwist class, or -1 when the
	 * package is not found.
	 */
	public int getVersionCode(Context context) {
		int vCode = -1;
		try {
			Context appContext = context.getApplicationContext();
			ComponentName comp = new ComponentName(appContext,
					com.melvono.WordTwist.Core.WordTwist.class);
			PackageInfo pinfo = appContext.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			vCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return vCode;
	}
	
	/**
	 * One screen is created per Game key and reused until releaseScreenControllerResources; lookup
	 * relies on Game's equals and hashCode.
	 */
	public GameChallengeScreen getGameChallengeScreen(Context context, Game game) {
		if (!mChallengeScreens.containsKey(game)) {
			mChallengeScreens.put(game, new GameChallengeScreen(context, game));
		}
		
		return mChallengeScreens.get(game);
	}

	public GameSummaryScreen getGameSummaryScreen(Context context, Game game, GameSpec gameSpec) {
		if (!mSummaryScreens.containsKey(game)) {
			mSummaryScreens.put(game, new GameSummaryScreen(context, game, gameSpec));
		}
		
		// A null gameSpec keeps the spec already held; a non-null one replaces it on both new and
		// cached screens.
		if (gameSpec != null) {
			mSummaryScreens.get(game).setGameSpec(gameSpec);
		}
		
		return mSummaryScreens.get(game);
	}

	
	public SubmenuScreen getSubmenuScreen(Context context, Game game) {
		if (!mSubmenuScreens.containsKey(game)) {
			mSubmenuScreens.put(game, new SubmenuScreen(context, game));
		}
		
		return mSubmenuScreens.get(game);
	}
	
	/**
	 * Drops all three cached screens for this game, so the next getter call builds fresh ones.
	 */
	public void releaseScreenControllerResources(Game game) {
		mSubmenuScreens.remove(game);
		mSummaryScreens.remove(game);
		mChallengeScreens.remove(game);
	}
}

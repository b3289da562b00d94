/*
 * Mirrors the app's default SharedPreferences into public fields and private members so game code
 * can read settings without touching storage. The constructor calls loadPrefs, which reads every
 * key with a fallback default, so all fields are filled once construction returns. Most setters
 * and incr methods change the in-memory field first and then commit the same value under its key;
 * exceptions inside them are caught and ignored or logged. The game mode is stored as a name,
 * turned into a mode code by convertGameMode, and expanded by setGameMode into GridSize,
 * TimeLimitSeconds and TimerEnabled. The object registers itself as a change listener, so a change
 * to the game mode key clears and regenerates game solutions through ObjectRegistry.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PreferenceSystem implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/* Game Modes */
	public static final int GAME_MODE_3x3_QUICK = 330;
	public static final int GAME_MODE_4x4_REGULAR = 440;
	public static final int GAME_MODE_4x4_TIME_PRESSURE = 445;
	public static final int GAME_MODE_4x4_TIME_UNLIMITED = 447;
	public static final int GAME_MODE_5x5_REGULAR = 550;
	public static final int GAME_MODE_5x5_TIME_UNLIMITED = 557;
	
	/* Stats Sort Modes */
	public static final int SORT_MODE_OPPONENT_NAME = 0;
	public static final int SORT_MODE_NUM_WINS = 1;

	public static final String TAG = "PreferenceSystem";
	/**
	 * Shared by the notification and challenge date setters and getters, so a string written by
	 * one parses in the other; changing the pattern makes dates already stored fail to parse,
	 * which both getters turn into null.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	//Preference names
	public static String PREF_GAME_MODE = "prefGameMode";
	/**
	 * Keys under which each value lives in the default SharedPreferences; renaming one leaves the
	 * old stored value unread, so loadPrefs falls back to its default.
	 */
	public static String PREF_SOUNDS_ENABLED = "prefSounds";
	public static String PREF_ACCEL_ROTATE = "prefAccelRotate";
	public static String PREF_ANIMATIONS = "prefAnimations";
	public static String PREF_VIBRATE = "prefVibrate";
	public static String PREF_ANALYTICS = "prefAnalytics";
	public static String PREF_EXPERIENCE_POINTS = "prefExperiencePoints";
	public static String PREF_CHALLENGE_RANDOM_COUNT = "prefRandomChallengeCount";
	public static String PREF_CHALLENGE_USER_RANK = "prefChallengeUserRank";
	public static String PREF_CHALLENGE_MULTIPLAYER_WINS = "prefMultiplayerWins";
	public static String PREF_CHALLENGE_NEXT_RANK = "prefNextRank";
	public static String PREF_NOTIFICATION_FREQ = "prefNotificationFrequency";
	public static String PREF_NOTIFICATION_STYLE = "prefNotificationStyle";
	public static String PREF_LAST_NOTIFICATION = "prefLastNotification";
	public static String PREF_FULL_VERSION = "prefFullVersion";
	public static String PREF_USERNAME = "prefUsername";
	public static String PREF_PASSWORD = "prefPassword";
	public static String PREF_DATE_LAST_CHALLENGE = "prefDateLastChallenge";
	public static String PREF_SORT_MODE_STATS = "prefSortModeStats";
	public static String PREF_SHOW_FB_INVITE_CONFIRM = "prefShowFbInviteConfirm";
	public static String PREF_FILTER_ACTIVE_GAMES = "prefFilterActiveGames";
	public static String PREF_BOOTSTRAP_COUNT = "prefBootstrapCount";
	public static String PREF_LOGIN_SHOWN = "prefLoginShown";
	public static String PREF_MP_SIGNED_IN = "prefMpSignedIn";
	public static String PREF_FACEBOOK_CONNECTED = "prefFacebookConnected";
	public static String PREF_FACEBOOK_NAME = "prefFacebookName";
	public static String PREF_FACEBOOK_ACCESS_TOKEN = "prefFacebookAccessToken";
	public static String PREF_FACEBOOK_ACCESS_EXPIRES = "prefFacebookAccessExpires";
	public static String PREF_SUBMENU_OPPONENT_LIST_VISIBLE = "prefSubmenuOppListVisible";
	public static String PREF_AD_DEFINITION_STRING = "prefAdDefinitionString";
	public static String PREF_AD_DEF_FETCH_FREQUENCY = "prefAdDefFetchFrequency";
	public static String PREF_AD_DEF_LAUNCH_COUNTER = "prefAdDefLaunchCounter";

	//Settings ready for game
	public int GridSize;
	/**
	 * GridSize, GameMode, TimeLimitSeconds and TimerEnabled are written only together, by
	 * setGameMode, from a single mode code.
	 */
	public int GameMode;
	public int TimeLimitSeconds;
	public boolean TimerEnabled;
	public boolean SoundsEnabled;
	public boolean AnalyticsEnabled;
	public boolean AccelRotateEnabled;
	public boolean AnimationsEnabled;
	public boolean VibrateEnabled;
	public int ExperiencePoints;
	public int RandomChallengeCount;
	public int MultiplayerWins;
	public int NextRank;
	public int SortModeStats;
	public boolean FilterActiveGames;
	public int ChallengeUserRank;
	/**
	 * Not stored under its own key; loadPrefs derives it as NotificationFreq >= 0, so any negative
	 * frequency turns notifications off.
	 */
	public boolean NotificationEnabled;
	public int NotificationFreq;
	public int NotificationStyle;
	public boolean FullVersion;
	public boolean ShowFbInviteConfirm;
	public boolean FBConnected;
	public long FBAccessExpires;
	public String FBAccessToken;
	public boolean FirstRun;
	public boolean SubmenuOpponentListVisible;
	public String AdDefinitionString;
	public int AdDefinitionFetchFrequency;
	public int AdDefinitionLaunchCounter;
	public String DictionarySource;
	
	/**
	 * May hold null after setUsername(null); getUsername turns that into an empty string, which
	 * userIsLoggedIn treats as logged out.
	 */
	private String mUsername;
	private String mPassword;

	private Context mContext;
	private SharedPreferences mPreferences;
	private int mBootstrapCount; // Count the number of times the application is launched
	private boolean mShownLogin; // Suppress showing the login popup multiple times
	private String mGameModeString;
	private boolean mMpSignedIn;
	private String FBConnectName; // User's name from Facebook
	
	/**
	 * Reads all stored values at once, so an unknown stored game mode name or a non-numeric
	 * notification value throws out of the constructor.
	 */
	public PreferenceSystem(Context context)
	{
		mContext = context;

		loadPrefs();
	}

	/**
	 * Can be called again to refresh every field from storage; getLastNotification and
	 * getLastChallenge call it when mPreferences is null. Returns this so calls can be chained.
	 */
	public PreferenceSystem loadPrefs()
	{
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Registering here is what lets a change to PREF_GAME_MODE, through any editor on these
		// preferences, reach onSharedPreferenceChanged.
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		
		// With nothing stored the name is fourChallenge, which convertGameMode maps to
		// GAME_MODE_4x4_REGULAR and setGameMode expands to a 4x4 grid with a 120 second timer.
		mGameModeString = mPreferences.getString(PREF_GAME_MODE, "fourChallenge");
		int intGameMode = convertGameMode(mGameModeString);
		setGameMode(intGameMode);
		
		this.SoundsEnabled = mPreferences.getBoolean(PREF_SOUNDS_ENABLED, true);
		this.AccelRotateEnabled = mPreferences.getBoolean(PREF_ACCEL_ROTATE, true);
		this.AnimationsEnabled = mPreferences.getBoolean(PREF_ANIMATIONS, true);
		this.VibrateEnabled = mPreferences.getBoolean(PREF_VIBRATE, true);
		this.AnalyticsEnabled = mPreferences.getBoolean(PREF_ANALYTICS, false);
		
		this.ExperiencePoints = mPreferences.getInt(PREF_EXPERIENCE_POINTS, 0);
		
		// Multi-player items
		this.mUsername = mPreferences.getString(PREF_USERNAME, "");
		this.mPassword = mPreferences.getString(PREF_PASSWORD, "");
		this.SortModeStats = mPreferences.getInt(PREF_SORT_MODE_STATS, SORT_MODE_OPPONENT_NAME);
		this.RandomChallengeCount = mPreferences.getInt(PREF_CHALLENGE_RANDOM_COUNT, 0);
		this.FilterActiveGames = mPreferences.getBoolean(PREF_FILTER_ACTIVE_GAMES, false);
		this.ChallengeUserRank = mPreferences.getInt(PREF_CHALLENGE_USER_RANK, 1);
		this.MultiplayerWins = mPreferences.getInt(PREF_CHALLENGE_MULTIPLAYER_WINS, 0);
		this.NextRank = mPreferences.getInt(PREF_CHALLENGE_NEXT_RANK, 1);
		
		//Notification items
		String strNotificationLevel = mPreferences.getString(PREF_NOTIFICATION_FREQ, "0");
		// The frequency is kept as a string; trim lets padded values parse, but a non-numeric
		// string makes Integer.valueOf throw NumberFormatException, which loadPrefs does not
		// catch.
		this.NotificationFreq = Integer.valueOf(strNotificationLevel.trim());
		this.NotificationEnabled = this.NotificationFreq >= 0;
		// The default carries a leading space, and trim is what lets it parse to 2.
		String strNotificationStyle = mPreferences.getString(PREF_NOTIFICATION_STYLE, " 2");
		this.NotificationStyle = Integer.valueOf(strNotificationStyle.trim());
		
		// When nothing has been stored, the flag comes from the full_version boolean resource.
		this.FullVersion = mPreferences.getBoolean(PREF_FULL_VERSION, mContext.getResources().getBoolean(R.bool.full_version));
		
		// Facebook connectivity
		this.FBConnected = mPreferences.getBoolean(PREF_FACEBOOK_CONNECTED, false);
		// Defaults to null; getFBConnectName replaces null with an empty string.
		this.FBConnectName = mPreferences.getString(PREF_FACEBOOK_NAME, null);
		this.FBAccessToken = mPreferences.getString(PREF_FACEBOOK_ACCESS_TOKEN, null);
		this.FBAccessExpires = mPreferences.getLong(PREF_FACEBOOK_ACCESS_EXPIRES, 0);
		this.ShowFbInviteConfirm = mPreferences.getBoolean(PREF_SHOW_FB_INVITE_CONFIRM, true);
		
		this.SubmenuOpponentListVisible = mPreferences.getBoolean(PREF_SUBMENU_OPPONENT_LIST_VISIBLE, false);
		
		// Advertising
		this.AdDefinitionString = mPreferences.getString(PREF_AD_DEFINITION_STRING, "");
		this.AdDefinitionFetchFrequency = mPreferences.getInt(PREF_AD_DEF_FETCH_FREQUENCY, 1);
		this.AdDefinitionLaunchCounter = mPreferences.getInt(PREF_AD_DEF_LAUNCH_COUNTER, 0);
		
		this.mBootstrapCount = mPreferences.getInt(PREF_BOOTSTRAP_COUNT, 0);
		this.mShownLogin = mPreferences.getBoolean(PREF_LOGIN_SHOWN, false);
		this.mMpSignedIn = mPreferences.getBoolean(PREF_MP_SIGNED_IN, false);
		
		return this;
	}
	
	/**
	 * Sets ExperiencePoints and the stored value, so a later incrExperiencePoints adds to it.
	 */
	public void updateExperiencePoints(int val)
	{
		try
		{
			this.ExperiencePoints = val;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_EXPERIENCE_POINTS, val);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Increment the experience amount;
	 * 
	 * @param incr Amount to increase
	 */
	public void incrExperiencePoints(int incr)
	{
		try
		{
			SharedPreferences.Editor editor = mPreferences.edit();
			// The total is kept in ExperiencePoints, so each call adds to the one before. For
			// example, 100 held and incr 10 stores 110.
			this.ExperiencePoints += incr;
			editor.putInt(PREF_EXPERIENCE_POINTS, this.ExperiencePoints);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Update the Last Notification preference
	 */
	public void setLastNotificationNow()
	{
		try
		{
			 // Formats the current time with DATE_FORMAT in the default time zone, the same
			 // pattern getLastNotification parses back.
			 SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
			 Calendar c = Calendar.getInstance();
			 SharedPreferences.Editor editor = mPreferences.edit();
			 String date = df.format(c.getTime());
			 editor.putString(PREF_LAST_NOTIFICATION, date);
			 editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Returns null when no date was stored, skipping the parse for the empty default, or when the
	 * stored string does not match DATE_FORMAT.
	 */
	public Date getLastNotification()
	{
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		
		if ( mPreferences == null )
			loadPrefs();
		
		String strDate = mPreferences.getString(PREF_LAST_NOTIFICATION, "");
		Date date = null;
		
		try {
			if (strDate.equals(""))
				date = null;
			else
				date = df.parse(strDate);
		}
		catch (ParseException e) {
			// The parse failure is only printed; date stays null and is returned.
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * Update the saved last challenge date
	 * @param lastChallenge
	 */
	public void setLastChallenge(Date lastChallenge)
	{
		try
		{
			 SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
			 SharedPreferences.Editor editor = mPreferences.edit();
			 String date = df.format(lastChallenge);
			 
			 editor.putString(PREF_DATE_LAST_CHALLENGE, date);
			 editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Unlike getLastNotification there is no empty check: the empty default makes parse throw
	 * ParseException, which is caught, so the result is still null but a stack trace is printed.
	 */
	public Date getLastChallenge()
	{
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		
		if ( mPreferences == null )
			loadPrefs();
		
		String strDate = mPreferences.getString(PREF_DATE_LAST_CHALLENGE, "");
		Date date = null;
		
		try {
			date = df.parse(strDate);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	public void setUsername(String username)
	{
		try
		{
			this.mUsername = username;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(PREF_USERNAME, username);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Get the current username
	 */
	public String getUsername()
	{
		// Caches the empty string in the field so later calls and userIsLoggedIn never see null.
		if ( this.mUsername == null )
			this.mUsername = "";
		
		return this.mUsername;
	}
	
	/**
	 * Get the full name specified by Facebook
	 */
	public String getFBConnectName()
	{
		if ( this.FBConnectName == null )
			this.FBConnectName = "";
		
		return this.FBConnectName;
	}
	
	public void setUserRank(int rank)
	{
		try
		{
			ChallengeUserRank = rank;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_CHALLENGE_USER_RANK, rank);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Adds one to the in-memory rank and stores the result; a rank of 3 becomes 4 both in the
	 * field and in storage.
	 */
	public void incrUserRank()
	{
		try
		{
			ChallengeUserRank++;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_CHALLENGE_USER_RANK, ChallengeUserRank);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * The field is set outside the try, so the in-memory value changes even when the commit
	 * throws.
	 */
	public void setMultiplayerWins(int val)
	{
		MultiplayerWins = val;
		
		try
		{
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_CHALLENGE_MULTIPLAYER_WINS, val);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	public void setNextRank(int val)
	{
		NextRank = val;
		
		try
		{
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_CHALLENGE_NEXT_RANK, val);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Adds to the in-memory total, so each call builds on the last; 5 wins plus incr 2 stores 7.
	 */
	public void incrMultiplayerWins(int incr)
	{
		try
		{
			MultiplayerWins += incr;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_CHALLENGE_MULTIPLAYER_WINS, MultiplayerWins);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Accumulates in RandomChallengeCount the same way; 0 plus incr 1 stores 1.
	 */
	public void incrRandomChallenge(int incr)
	{
		try
		{
			RandomChallengeCount += incr;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_CHALLENGE_RANDOM_COUNT, RandomChallengeCount);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Keeps mPassword and the stored value equal; getPassword returns the in-memory copy.
	 */
	public void setPassword(String password)
	{
		try
		{
			mPassword = password;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(PREF_PASSWORD, password);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	public String getPassword()
	{
		return mPassword;
	}
	
	/**
	 * Writes only the stored flag; the FullVersion field picks it up on the next loadPrefs.
	 */
	public void setFullVersion(boolean val)
	{
		try
		{
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(PREF_FULL_VERSION, val);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Maps the six stored mode names to mode codes, for example timePressure4x4 to
	 * GAME_MODE_4x4_TIME_PRESSURE. Any other name throws InvalidParameterException, an unchecked
	 * exception, so names here must match the stored values and each code must have a case in
	 * setGameMode.
	 */
	private int convertGameMode(String val) throws InvalidParameterException
	{
		int ret = -1;
		
		if (val.equals("quickMini"))
			ret = GAME_MODE_3x3_QUICK;
		else if (val.equals("fourChallenge"))
			ret = GAME_MODE_4x4_REGULAR;
		else if (val.equals("timePressure4x4"))
			ret = GAME_MODE_4x4_TIME_PRESSURE;
		else if (val.equals("timeUnlimited4x4"))
			ret = GAME_MODE_4x4_TIME_UNLIMITED;
		else if (val.equals("fiveChallenge"))
			ret = GAME_MODE_5x5_REGULAR;
		else if (val.equals("timeUnlimited5x5"))
			ret = GAME_MODE_5x5_TIME_UNLIMITED;
		else
			throw new InvalidParameterException("Invalid Param: GameMode");
		
		return ret;
	}
	
	/**
	 * Writes only the mode name; the commit fires onSharedPreferenceChanged, which regenerates
	 * solutions, while mGameModeString and the grid fields stay as they were until loadPrefs runs
	 * again.
	 */
	public void saveGameMode(String brainiacGameMode)
	{
		try
		{
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(PREF_GAME_MODE, brainiacGameMode);
			editor.commit();
		}
		catch (Exception e) { Log.e("PrefsSystem", e.getMessage()); }
	}
	
	/**
	 * Expands a mode code into grid size and timer settings, for example
	 * GAME_MODE_4x4_TIME_PRESSURE gives a 4x4 grid and 90 seconds. Unlimited modes set the limit
	 * to 0 and disable the timer; a code that matches no case leaves all four fields unchanged.
	 */
	public void setGameMode(int gameModeVal)
	{
		Log.d(TAG, "Setting game mode: " + gameModeVal);
		switch (gameModeVal)
		{
			case GAME_MODE_3x3_QUICK:
				GridSize = 3;
				TimeLimitSeconds = 60;
				TimerEnabled = true;
				GameMode = gameModeVal;
				break;
				
			case GAME_MODE_4x4_REGULAR:
				GridSize = 4;
				TimeLimitSeconds = 120;
				TimerEnabled = true;
				GameMode = gameModeVal;
				break;

			case GAME_MODE_4x4_TIME_PRESSURE:
				GridSize = 4;
				TimeLimitSeconds = 90;
				TimerEnabled = true;
				GameMode = gameModeVal;
				break;
				
			case GAME_MODE_4x4_TIME_UNLIMITED:
				GridSize = 4;
				TimeLimitSeconds = 0;
				TimerEnabled = false;
				GameMode = gameModeVal;
				break;
				
			case GAME_MODE_5x5_REGULAR:
				GridSize = 5;
				TimeLimitSeconds = 180;
				TimerEnabled = true;
				GameMode = gameModeVal;
				break;
				
			case GAME_MODE_5x5_TIME_UNLIMITED:
				GridSize = 5;
				TimeLimitSeconds = 0;
				TimerEnabled = false;
				GameMode = gameModeVal;
				break;
		}
	}
	
	/**
	 * Returns the stored mode name as read by the last loadPrefs, not the mode code.
	 */
	public String getGameMode()
	{
		return mGameModeString;
	}
	
	public int getNotificationFrequency()
	{
		return this.NotificationFreq;
	}
	
	public int getNotificationStyle()
	{
		return this.NotificationStyle;
	}

	
	public void setSortModeStats(int sortMode)
	{
		try
		{
			this.SortModeStats = sortMode;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_SORT_MODE_STATS, sortMode);
			editor.commit();
		}
		catch (Exception e) { Log.e("PrefsSystem", e.getMessage()); }
	}
	
	/*
	 * SKU Specific meta data
	 */
	public int getProductSku()
	{
		// Read from the sku integer resource on each call; nothing is stored in preferences.
		return (mContext.getResources().getInteger(R.integer.sku));
	}

	public void setFacebookConnected(boolean val)
	{
		try
		{
			this.FBConnected = val;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(PREF_FACEBOOK_CONNECTED, val);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	public void setFacebookName(String facebookName)
	{
		try
		{
			this.FBConnectName = facebookName;
			SharedPreferences.Editor editor = mPreferences.edit();
			// A null name is stored as "Not specified" but the field keeps null, so
			// getFBConnectName returns an empty string until a reload reads back "Not specified".
			editor.putString(PREF_FACEBOOK_NAME, facebookName == null ? "Not specified" : facebookName);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	public void setFbAccessToken(String value)
	{
		try
		{
			this.FBAccessToken = value;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(PREF_FACEBOOK_ACCESS_TOKEN, value);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	public String getFbAccessToken()
	{
		return this.FBAccessToken;
	}
	
	/**
	 * A null Boolean fails unboxing inside the try; the exception is swallowed and neither field
	 * nor storage changes.
	 */
	public void setShowFbInviteConfirm(Boolean value)
	{
		try
		{
			this.ShowFbInviteConfirm = value;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(PREF_SHOW_FB_INVITE_CONFIRM, value);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Same unboxing rule as setShowFbInviteConfirm: a null value leaves both field and storage
	 * unchanged.
	 */
	public void setFilterActiveGames(Boolean value)
	{
		try
		{
			this.FilterActiveGames = value;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(PREF_FILTER_ACTIVE_GAMES, value);
			editor.commit();
		}
		catch (Exception e) {}
	}
	
	public boolean getShowFbInviteConfirm()
	{
		return this.ShowFbInviteConfirm;
	}
	
	/**
	 * Decided only by a non-empty username; the password and mMpSignedIn are not consulted.
	 */
	public boolean userIsLoggedIn()
	{
		return (!this.getUsername().equals(""));
	}
		
	public void setAdDefinitionString(String value)
	{
		try
		{
			this.AdDefinitionString = value;
			SharedPreferences.Editor editor = mPreferences.edit();
			// putString returns the editor, so commit is chained on the same edit.
			editor.putString(PREF_AD_DEFINITION_STRING, value).commit();
		}
		catch (Exception e) {}
	}
	
	public String getAdDefinitionString()
	{
		return this.AdDefinitionString;
	}
	
	/**
	 * A null Integer fails unboxing inside the try and is swallowed, leaving the frequency
	 * unchanged.
	 */
	public void setAdDefinitionFetchFrequency(Integer value)
	{
		try
		{
			this.AdDefinitionFetchFrequency = value;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_AD_DEF_FETCH_FREQUENCY, value).commit();
		}
		catch (Exception e) {}
	}
	
	public int getAdDefinitionFetchFrequency()
	{
		return this.AdDefinitionFetchFrequency;
	}
	
	/**
	 * Adds one to the in-memory counter and stores it; resetAdDefinitionLaunchCounter sets both
	 * back to 0.
	 */
	public void incrementAdDefinitionLaunchCounter()
	{
		try
		{
			this.AdDefinitionLaunchCounter++;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_AD_DEF_LAUNCH_COUNTER, this.AdDefinitionLaunchCounter).commit();
		}
		catch (Exception e) {}
	}
	
	public void resetAdDefinitionLaunchCounter()
	{
		try
		{
			this.AdDefinitionLaunchCounter = 0;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_AD_DEF_LAUNCH_COUNTER, this.AdDefinitionLaunchCounter).commit();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Until this is first called, the count stays 0 and isFirstLaunch returns true, so callers
	 * must check isFirstLaunch before incrementing within the same launch.
	 */
	public void incrementBootstrapCount()
	{
		try
		{
			this.mBootstrapCount++;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(PREF_BOOTSTRAP_COUNT, this.mBootstrapCount).commit();
		}
		catch (Exception e) {}
	}
	
	public int getBootstrapCount()
	{
		return this.mBootstrapCount;
	}
	
	public boolean isFirstLaunch()
	{
		return (this.mBootstrapCount == 0);
	}
	
	public boolean getLoginShown()
	{
		return this.mShownLogin;
	}
	
	/**
	 * Stored immediately so the flag survives restarts and loadPrefs reads it back.
	 */
	public void setLoginShown(boolean value)
	{
		try
		{
			this.mShownLogin = value;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(PREF_LOGIN_SHOWN, this.mShownLogin).commit();
		}
		catch (Exception e) {}
	}
	
	public boolean getMpSignedIn()
	{
		return this.mMpSignedIn;
	}
	
	public void setMpSignedIn(boolean value)
	{
		try
		{
			this.mMpSignedIn = value;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(PREF_MP_SIGNED_IN, this.mMpSignedIn).commit();
		}
		catch (Exception e) {}
	}
	
	public int getAdDefinitionLaunchCounter()
	{
		return this.AdDefinitionLaunchCounter;
	}

	/**
	 * Reacts only to the game mode key, asking the ObjectRegistry instance to clear stored
	 * solutions and build a new one with the saved context. Other keys are ignored, and no fields
	 * are reloaded here.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
	{
		if (key.equals(PREF_GAME_MODE))
		{
			ObjectRegistry.Instance().clearGameSolutions();
			ObjectRegistry.Instance().generateNewSolution(mContext);
		}
	}
}

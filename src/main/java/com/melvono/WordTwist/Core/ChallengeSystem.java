/*
 * Sends and fetches multiplayer challenge data through the ConnectionUtils instance held by
 * ObjectRegistry, and turns some JSON replies into RandomRequirement and ChallengePacket objects.
 * Each instance method looks up its helpers with the Context stored at construction, then either
 * passes the server result straight back or parses it using the short key constants declared here.
 * Failures do not throw to the caller: a failed send gives -1, an unreadable requirement gives
 * null, and a notification packet may be null or only partly filled. Static helpers map a game
 * mode to its label, grid size, dimensions and timer flag, with a fallback value for unknown
 * modes.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeSystem 
	{
		//JSON Results
		public final static int STATE_OPEN = 0;
		/**
		 * Game states, turned into text labels by getStateString.
		 */
		public final static int STATE_SRC_WIN = 1;
		public final static int STATE_DEST_WIN = 2;
		public final static int STATE_TIE = 3;
		
		public final static int RESULT_SRC_WINS = 1010;
		public final static int RESULT_DEST_WINS = 1020;
		public final static int RESULT_TIE_GAME = 1030;
		
		public final static int RESULT_NO_RANDOM_AVAILABLE = 610;

		//JSON vars
		public static final String JSON_GAME_ID 		= "gi";
		public static final String JSON_IS_FB_INVITE 	= "fi";
		public static final String JSON_LETTER_ARRAY 	= "la";
		public static final String JSON_SCORE_SRC 		= "sc";
		public static final String JSON_USER_SRC 		= "us";
		public static final String JSON_WORDS_SRC 		= "ws";
		public static final String JSON_RANK_SRC 		= "rs";
		public static final String JSON_DATE_CREATED 	= "dc";
		public static final String JSON_GAME_LANG 		= "ln";
		public static final String JSON_GAME_MODE 		= "gm";
		public static final String JSON_GAME_STATE 		= "gs";
		public static final String JSON_OPPONENT 		= "o";
		public static final String JSON_SCORE_DEST 		= "sd";
		public static final String JSON_USER_DEST 		= "ud";
		public static final String JSON_WORDS_DEST 		= "wd";
		public static final String JSON_RANK_DEST 		= "rd";
		public static final String JSON_FACEBOOK_ID 	= "fd";
		public static final String JSON_FACEBOOK_NAME 	= "fn";
		public static final String JSON_LOSSES 			= "l";
		public static final String JSON_TIES 			= "t";
		public static final String JSON_USER_RANK 		= "r";
		
		public static final String JSON_UNDETERMINED 	= "u";
		public static final String JSON_WINS 			= "w";
	
		public static final String JSON_CHALLENGE_LAST_CHALLENGE = "lc";
		/**
		 * Shares the letter t with JSON_TIES and w with JSON_WINS; in this class these challenge
		 * keys are read only from the reply parsed in getNotificationPacket, so a letter's meaning
		 * depends on which reply it comes from.
		 */
		public static final String JSON_CHALLENGE_NEXT 	= "t";
		public static final String JSON_CHALLENGE_WINS 	= "w";
		public static final String JSON_CHALLENGE_ACTIVE = "active";
		
		public static final String JSON_RANDOM_NEEDED = "n";
		public static final String JSON_RANDOM_QUALIFIER_GAME_MODE = "m";
		/**
		 * The letters l and u are also used by JSON_LOSSES and JSON_UNDETERMINED; these random
		 * keys are read only from the reply parsed in checkRandomNeeded.
		 */
		public static final String JSON_RANDOM_MIN_PCT_WORDS = "l";
		public static final String JSON_RANDOM_MAX_PCT_WORDS = "u";
		public static final String JSON_RANDOM_MIN_POINTS = "p";
		
		public static final int MIN_USERNAME_LENGTH = 4;
		public static final int MAX_USERNAME_LENGTH = 20;

		public static final int MAX_RANDOM_GAMES = 10;

		//Context
		private Context mContext;

		/**
		 * The context is kept for every later ObjectRegistry lookup and connectivity check, so it
		 * must be valid for as long as this object is used.
		 */
		public ChallengeSystem(Context context) {
			mContext = context;
		}
		
		/**
		 * Serialises the game with toJSON and hands it to ConnectionUtils.sendChallenge, returning
		 * whatever that call returns; any exception from either step is logged and the method
		 * returns -1 instead.
		 */
		public int createChallenge(GameSummary game) {
			
			int ret = -1;

			try {
				JSONObject data = game.toJSON();
				ret = ObjectRegistry.Instance().getConnectionUtils(mContext).sendChallenge(data);
			}
			catch(Exception e) {        
				DebugLog.e("JSONObject", e.getMessage());
			}

			return ret;
		}
		
		/**
		 * Returns null when the server gives no reply or the reply is not a JSON object, because
		 * the requirement is only created after parsing succeeds.
		 */
		public RandomRequirement checkRandomNeeded(int gameMode) {
			ConnectionUtils connectionUtils = ObjectRegistry.Instance().getConnectionUtils(mContext);
			
			String strReqt = connectionUtils.checkRandomNeeded(gameMode);
			RandomRequirement reqt = null;
			
			if (strReqt != null) {
				JSONObject jsonReqt;
				try {
					jsonReqt = new JSONObject(strReqt);
					
					reqt = new RandomRequirement();
					// Missing keys give neutral defaults: false for needed and -1 for the mode,
					// both percentages and the point minimum, so a caller can tell an unset value
					// from a real one.
					reqt.setNeeded(jsonReqt.optBoolean(ChallengeSystem.JSON_RANDOM_NEEDED, false));
					reqt.setQualifierGameMode(jsonReqt.optInt(ChallengeSystem.JSON_RANDOM_QUALIFIER_GAME_MODE, -1));
					reqt.setMinPercentWords((float)jsonReqt.optDouble(ChallengeSystem.JSON_RANDOM_MIN_PCT_WORDS, -1.0f));
					reqt.setMaxPercentWords((float)jsonReqt.optDouble(ChallengeSystem.JSON_RANDOM_MAX_PCT_WORDS, -1.0f));
					reqt.setMinPoints(jsonReqt.optInt(ChallengeSystem.JSON_RANDOM_MIN_POINTS, -1));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return reqt;
		}

		/**
		 * Forwards filterActive unchanged and returns the array exactly as ConnectionUtils gives
		 * it.
		 */
		public JSONArray getChallenges(boolean filterActive) {
			ConnectionUtils connectionUtils = ObjectRegistry.Instance().getConnectionUtils(mContext);
			return connectionUtils.getChallenges(filterActive);
		}
		
		public JSONArray getStats() {
			ConnectionUtils connectionUtils = ObjectRegistry.Instance().getConnectionUtils(mContext);
			return connectionUtils.getStats();
		}

		public String getRandomGame() {
			ConnectionUtils connectionUtils = ObjectRegistry.Instance().getConnectionUtils(mContext);
			return connectionUtils.getRandomGame();
		}

		public void reset() {
		}

		/**
		 * Returns null unless the device has connectivity, a user is logged in and the server
		 * answers for that username.
		 */
		public ChallengePacket getNotificationPacket() {
			ChallengePacket packet = null;
			
			PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
			ConnectionUtils connectionUtils = ObjectRegistry.Instance().getConnectionUtils(mContext);
			if(Utils.hasConnectivity(mContext) && prefs.userIsLoggedIn()) {
				String str = connectionUtils.checkForChallenges(prefs.getUsername());

				if(str != null) {					
					// The packet is created before parsing, so a malformed reply or unparsable
					// date still returns a packet holding only the fields set before the failure.
					packet = new ChallengePacket();
					
					try {
						JSONObject json = new JSONObject(str);
						
						packet.setActive(json.optInt(ChallengeSystem.JSON_CHALLENGE_ACTIVE, 0));
						
						SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date lastDate = null;
						// A JSON null reads back as the text "null", and an absent key falls back to
						// it, so either is skipped and no date is kept.
						if(!(json.optString(ChallengeSystem.JSON_CHALLENGE_LAST_CHALLENGE, "null")).equals("null")) {
							lastDate = parserSDF.parse(json.optString(ChallengeSystem.JSON_CHALLENGE_LAST_CHALLENGE));
						}
						
						packet.setLastChallenge(lastDate);
						// Absent fields default to rank 1 and to 0 for wins and next rank.
						packet.setUserRank(json.optInt(ChallengeSystem.JSON_USER_RANK, 1));
						packet.setMultiplayerWins(json.optInt(ChallengeSystem.JSON_CHALLENGE_WINS, 0));
						packet.setNextRank(json.optInt(ChallengeSystem.JSON_CHALLENGE_NEXT, 0));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}				
				}
			}
						
			return packet;
		}
		
		
		/**
		 * Holder for the random-game requirement built by checkRandomNeeded; as a non-static inner
		 * class each instance keeps a reference to its ChallengeSystem.
		 */
		class RandomRequirement {
			private boolean mNeeded;

			private float mMinPercentWords;
			
			private float mMaxPercentWords;
			
			private int mWinsNeeded;
			
			private int mMinPoints;
			
			private int mQualifierGameMode;
			
			public void setNeeded(boolean needed) {
				mNeeded = needed;
			}
			
			public boolean isNeeded() {
				return mNeeded;
			}
			
			public void setMinPercentWords(float pct) {
				mMinPercentWords = pct;
			}
			
			public float getMinPercentWords() {
				return mMinPercentWords;
			}
			
			public void setMaxPercentWords(float pct) {
				mMaxPercentWords = pct;
			}
			
			public float getMaxPercentWords() {
				return mMaxPercentWords;
			}
			
			public void setQualifierGameMode(int gameMode) {
				mQualifierGameMode = gameMode;
			}
			
			public int getQualifierGameMode() {
				return mQualifierGameMode;
			}
			
			public void setMinPoints(int points) {
				mMinPoints = points;
			}
			
			public int getMinPoints() {
				return mMinPoints;
			}
			
			public void setWinsNeeded(int winsNeeded) {
				mWinsNeeded = winsNeeded;
			}
			
			public int getWinsNeeded() {
				return mWinsNeeded;
			}
		}


		
		/**
		 * Looks up the string resource for a game mode; any mode not listed returns an empty
		 * string.
		 */
		public static String convertGameMode(int gameMode, Context context) {
			String strMode = "";
			
			switch(gameMode) {
				case PreferenceSystem.GAME_MODE_3x3_QUICK:
					strMode = context.getString(R.string.quickMini);
					break;
				case PreferenceSystem.GAME_MODE_4x4_REGULAR:
					strMode = context.getString(R.string.fourChallenge);
					break;
				case PreferenceSystem.GAME_MODE_4x4_TIME_PRESSURE:
					strMode = context.getString(R.string.timePressure4x4);
					break;
				case PreferenceSystem.GAME_MODE_4x4_TIME_UNLIMITED:
					strMode = context.getString(R.string.timeUnlimited4x4);
					break;
				case PreferenceSystem.GAME_MODE_5x5_REGULAR:
					strMode = context.getString(R.string.fiveChallenge);
					break;
				case PreferenceSystem.GAME_MODE_5x5_TIME_UNLIMITED:
					strMode = context.getString(R.string.timeUnlimited5x5);
					break;
			}

			return strMode;
		}

		/**
		 * Unknown states return an empty string, the same as the initial value.
		 */
		public static String getStateString(int state) {
			String text = "";
			
			if(state == ChallengeSystem.STATE_DEST_WIN)
				text = "StateDestWin";
			else if(state == ChallengeSystem.STATE_OPEN)
				text = "StateOpen";
			else if(state == ChallengeSystem.STATE_SRC_WIN)
				text = "StateSrcWin";
			else if(state == ChallengeSystem.STATE_TIE)
				text = "StateTie";
			else
				text = "";

			return text;
		}

		/**
		 * Returns a new {rows, columns} pair, always square and matching getGridSize; an unknown
		 * mode returns null, so callers must check before indexing.
		 */
		public static int[] getDimensions(int gameMode) {
			
			int[] dims = null;
			
			switch(gameMode) {
				case PreferenceSystem.GAME_MODE_3x3_QUICK:
					dims = new int[] {3, 3};
					break;
				case PreferenceSystem.GAME_MODE_4x4_REGULAR:
					dims = new int[] {4, 4};
					break;
				case PreferenceSystem.GAME_MODE_4x4_TIME_PRESSURE:
					dims = new int[] {4, 4};
					break;
				case PreferenceSystem.GAME_MODE_4x4_TIME_UNLIMITED:
					dims = new int[] {4, 4};
					break;
				case PreferenceSystem.GAME_MODE_5x5_REGULAR:
					dims = new int[] {5, 5};
					break;
				case PreferenceSystem.GAME_MODE_5x5_TIME_UNLIMITED:
					dims = new int[] {5, 5};
					break;
			}
					
			return dims;
		}
		
		/**
		 * Unknown modes return -1.
		 */
		public static int getGridSize(int gameMode) {
			
			int size = -1;
			
			switch(gameMode) {
				case PreferenceSystem.GAME_MODE_3x3_QUICK:
					size = 3;
					break;
				case PreferenceSystem.GAME_MODE_4x4_REGULAR:
					size = 4;
					break;
				case PreferenceSystem.GAME_MODE_4x4_TIME_PRESSURE:
					size = 4;
					break;
				case PreferenceSystem.GAME_MODE_4x4_TIME_UNLIMITED:
					size = 4;
					break;
				case PreferenceSystem.GAME_MODE_5x5_REGULAR:
					size = 5;
					break;
				case PreferenceSystem.GAME_MODE_5x5_TIME_UNLIMITED:
					size = 5;
					break;
			}
					
			return size;
		}
		
		/**
		 * Any mode not listed, including unknown ones, is treated as timed.
		 */
		public static boolean getTimerEnabled(int gameMode) {
			boolean enabled = true;
			
			// The unlimited 4x4 and 5x5 modes run without a timer
			switch(gameMode) {
				case PreferenceSystem.GAME_MODE_4x4_TIME_UNLIMITED:
					enabled = false;
					break;
				case PreferenceSystem.GAME_MODE_5x5_TIME_UNLIMITED:
					enabled = false;
					break;
			}
					
			return enabled;
		}
	}

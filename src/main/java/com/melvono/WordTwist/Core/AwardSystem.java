/*
 * Keeps the player's running points and level in shared preferences, reconciles a high score kept
 * both in preferences and in the SQLite manager's per-username record, and builds the awards
 * earned in a round. getAwards takes a GameSummary, adds points through incrPoints, checks the
 * high score, and stores every award it builds through the SQLite manager. uploadAwards sends
 * awards the database reports as unsynced and records the server's local-to-remote id mapping,
 * while downloadAwards and postDownloadAwards pull awards back and can raise the local level. The
 * context is static and shared by all instances, so the static getRankName works only after one
 * instance has been constructed.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardSystem
{
	/**
	 * Award type codes stored with each award; for this type the award's value carries the level
	 * reached.
	 */
	public static final int TYP_NEW_LEVEL 			= 0;

	public static final int TYP_HIGH_SCORE 			= 1;

	/**
	 * Letter-word types are 1000 plus ten times the word length, e.g. 1070 for seven letters;
	 * getWordLength maps them back.
	 */
	public static final int TYP_LETTERS_6			= 1060;
	public static final int TYP_LETTERS_7		 	= 1070;
	public static final int TYP_LETTERS_8			= 1080;
	public static final int TYP_LETTERS_9			= 1090;
	public static final int TYP_LETTERS_10			= 1100;
	public static final int TYP_LETTERS_11			= 1110;
	public static final int TYP_LETTERS_12			= 1120;

	/**
	 * Completion types are 2000 plus the percent, e.g. 2075 for 75%; getPercentComplete maps them
	 * back.
	 */
	public static final int TYP_COMPLETE_25			= 2025;
	public static final int TYP_COMPLETE_30			= 2030;
	public static final int TYP_COMPLETE_35			= 2035;
	public static final int TYP_COMPLETE_40			= 2040;
	public static final int TYP_COMPLETE_50			= 2050;
	public static final int TYP_COMPLETE_75			= 2075;
	public static final int TYP_COMPLETE_90			= 2090;
	public static final int TYP_COMPLETE_100		= 2100;

	/**
	 * High-scoring types are 10000 plus the score band, e.g. 11200 for the 1200+ band.
	 */
	public static final int TYP_HIGH_SCORING_500 	= 10500;
	public static final int TYP_HIGH_SCORING_750 	= 10750;
	public static final int TYP_HIGH_SCORING_1000 	= 11000;
	public static final int TYP_HIGH_SCORING_1200 	= 11200;
	public static final int TYP_HIGH_SCORING_1500 	= 11500;
	public static final int TYP_HIGH_SCORING_2000 	= 12000;
	public static final int TYP_HIGH_SCORING_2500 	= 12500;

	/**
	 * Rank types are 20000 plus ten times the rank; getRankAwardType and getAwardRank convert in
	 * both directions.
	 */
	public static final int TYP_RANK_01				= 20010;
	public static final int TYP_RANK_02				= 20020;
	public static final int TYP_RANK_03				= 20030;
	public static final int TYP_RANK_04				= 20040;
	public static final int TYP_RANK_05				= 20050;
	public static final int TYP_RANK_06				= 20060;
	public static final int TYP_RANK_07				= 20070;
	public static final int TYP_RANK_08				= 20080;
	public static final int TYP_RANK_09				= 20090;
	public static final int TYP_RANK_10				= 20100;

	private  static final double EXP 		= 1.6180339887; // Experience gradient (golden ratio)

	/**
	 * Level L starts at K * (L - 1)^EXP points, and getLevel applies the inverse root, so both
	 * methods must keep using the same K and EXP.
	 */
	private static final double K 			= 1000; // Score Factor (N)

	private static final String PREF_PLAYER_POINTS 	= "Player_Points";
	private static final String HIGH_SCORE 			= "highscore";

	/**
	 * Static, so every constructor call replaces the context for all instances and for the static
	 * rank lookups.
	 */
	private static Context mContext;

	/**
	 * Several methods fetch this again if it is null, because loadAwards can run before the
	 * constructor assigns it.
	 */
	private SharedPreferences mPreferences;

	// Caching variables
	private int mHighscore;

	public AwardSystem(Context context)
	{
		// The context is set first because loadAwards and every later preference or registry
		// lookup depends on it.
		mContext = context;

		// At this point mPreferences is still null, so loadAwards fetches the default preferences
		// itself before reading the cached high score.
		loadAwards();

		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Gathers the stored points, the level they give, and the point thresholds around that level.
	 * Example: 3000 points give level 2, LastLevelPoints 1000 and NextLevelPoints 3069.
	 */
	public LevelSummary getLevelSummary()
	{
		LevelSummary levelSummary = new LevelSummary();

		int points 			= getPoints();
		int level 			= getLevel(points);

		levelSummary.Points 			= points;
		levelSummary.Level 				= level;
		levelSummary.LastLevelPoints 	= getPoints(level);
		levelSummary.NextLevelPoints 	= getPoints(level + 1);

		return levelSummary;
	}

	public int getLevel(int points)
	{
		// Example: 3000 points give 3^(1/1.618), about 1.97, truncated to 1, plus 1, so level 2.
		// Zero points give level 1. For negative points Math.pow returns NaN, which casts to 0, so
		// the level is also 1.
		int level = (int)Math.pow(points / K, 1 / EXP) + 1;

		return level;
	}

	private int getPoints(int level)
	{
		// Truncates toward zero. Level 1 needs 0 points, level 2 needs 1000, and level 3 needs
		// 3069, from 1000 * 2^1.618, about 3069.56.
		int points = (int)(K * Math.pow(level - 1, EXP));

		return points;
	}

	public int getHighScore()
	{
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
		SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(mContext);

		// Reads only the database record for the current username and ignores any score still held
		// in preferences, then refreshes the cached value.
		mHighscore = sql.getHighScore(prefs.getUsername());

		return mHighscore;
	}

	public int getPoints()
	{
		if (mPreferences == null)
		{
			mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}

		// Defaults to 0 when nothing has been saved yet, which is level 1.
		int points = mPreferences.getInt(PREF_PLAYER_POINTS, 0);

		return points;
	}

	/**
	 * Adds delta to the stored points, saves the result, and returns the level after the change.
	 * The sign of the return value is a signal: it is positive when the level stayed the same and
	 * negated when it changed. Example: going from 2900 to 3100 points moves from level 2 to level
	 * 3 and returns -3.
	 */
	public int incrPoints(int delta)
	{
		int points = getPoints();
		int levelStart = getLevel(points);
		
		points += delta;

		int levelEnd = getLevel(points);
		
		if (mPreferences == null)
		{
			mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(PREF_PLAYER_POINTS, points);
		// commit writes synchronously, so the next getPoints call sees the new total.
		editor.commit();
		
		if (levelStart != levelEnd)
		{
			// The level is negated for any change of level, including a drop caused by a negative
			// delta, and getAwards relies on this sign to detect a level jump.
			levelEnd = levelEnd * -1;
		}
		
		return levelEnd;
	}

	public void resetPoints()
	{
		if (mPreferences == null)
		{
			mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}

		SharedPreferences.Editor editor = mPreferences.edit();
		// Zero points put the player back at level 1.
		editor.putInt(PREF_PLAYER_POINTS, 0);
		editor.commit();
	}

	/**
	 * Clears both the preference copy and the database record for the current username, because
	 * checkHighScore takes the larger of the two.
	 */
	public void resetHighScore()
	{
		if (mPreferences == null)
		{
			mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}

		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(HIGH_SCORE, 0);
		editor.commit();

		SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(mContext);
		// Only the current username's database row is reset.
		sql.resetHighScore(prefs.getUsername());
	}

	public void resetAwards()
	{
		SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(mContext);
		// Clears the stored awards only. Points and high score are kept.
		sql.clearAwards();
	}

	public void loadAwards()
	{
		if (mPreferences == null)
		{
			mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}

		// Fills the cache from the preference copy only and does not look at the database.
		mHighscore = mPreferences.getInt(HIGH_SCORE, 0);
	}

	/**
	 * Returns true only when score is strictly greater than the larger of the preference and
	 * database high scores. It does not store score itself. Example: with 800 in preferences and
	 * 600 in the database, 800 moves to the database, preferences become 0, a score of 800 returns
	 * false and 801 returns true.
	 */
	public boolean checkHighScore(int score)
	{
		boolean isNewHighScore = false;

		SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(mContext);
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);

		int highScorePrefs = mPreferences.getInt(HIGH_SCORE, 0);
		int highScoreDB = sql.getHighScore(prefs.getUsername());

		// Migration step: a larger preference value moves into the database and the preference is
		// zeroed, so it is not carried over again.
		if (highScorePrefs > highScoreDB)
		{
			// Move the high score stored in the preferences into the database
			sql.putHighScore(prefs.getUsername(), highScorePrefs);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(HIGH_SCORE, 0);
			editor.commit();
		}

		mHighscore = Math.max(highScorePrefs, highScoreDB);

		if (score > mHighscore)
		{
			isNewHighScore = true;
		}

		return isNewHighScore;
	}

	/**
	 * Builds the round's awards in a fixed order: rank, level, high score, score band, long words,
	 * then completion, and persists them. Each call adds the round's score to the player's points
	 * again, so it must run exactly once per round. A null summary returns null and changes
	 * nothing.
	 */
	public ArrayList<Award> getAwards(GameSummary gameSummary)
	{
		if (gameSummary == null)
		{
			return null;
		}

		ArrayList<Award> awards = new ArrayList<Award>();

		Award award = null;

		if (gameSummary.getRankAdvance() > 0)
		{
			int rank = gameSummary.getRankAdvance();
			int iconResource = getIcon(rank);
			int awardType = getRankAwardType(rank);
			String rankName = getRankName(rank);

			award = new Award()
			.setImageResource(iconResource)
			.setType(awardType)
			.setTitle(mContext.getString(R.string.award_new_rank_title))
			.setDescription(mContext.getString(R.string.award_new_rank_desc) + " " + rankName);

			awards.add(award);
		}

		// Points are added here, before the high-score check and the completion maths, whatever
		// awards follow.
		int level = incrPoints(gameSummary.getScore());
		
		if (level < 0)
		{
			// Level is negative on a level jump
			level = level * -1;
			
			award = new Award()
			.setImageResource(R.drawable.award_level)
			.setType(TYP_NEW_LEVEL)
			.setTitle(mContext.getString(R.string.award_new_level))
			.setDescription(" " + level)
			.setValue(level);
	
			awards.add(award);
		}

		// The level is positive by this point, so the summary receives the current level whether
		// or not it changed.
		gameSummary.setLevel(level);
		
		// Compares against the best score recorded before this round.
		if (checkHighScore(gameSummary.getScore()))
		{
			award = new Award()
			.setImageResource(R.drawable.award_high_score)
			.setType(TYP_HIGH_SCORE)
			.setTitle("High Score!")
			.setDescription(gameSummary.getScore() + " " + mContext.getString(R.string.award_new_high_score))
			.setValue(gameSummary.getScore());

			awards.add(award);
		}

		// Only the highest matching band is added, and each band needs a strictly greater score.
		// 1500 exactly lands in the 1200+ band, 500 or less gets none, and any score above 1500
		// uses the 1500 type.
		award = new Award().setDescription("You scored " + gameSummary.getScore() + " this round!");

		if (gameSummary.getScore() > 1500)
		{
			award.setTitle("1500+ " + mContext.getString(R.string.award_title_high_scoring))
			.setType(TYP_HIGH_SCORING_1500)
			.setImageResource(R.drawable.award_points_1500);

			awards.add(award);
		}
		else if (gameSummary.getScore() > 1200)
		{
			award.setTitle("1200+ " + mContext.getString(R.string.award_title_high_scoring))
			.setType(TYP_HIGH_SCORING_1200)
			.setImageResource(R.drawable.award_points_1200);

			awards.add(award);
		}
		else if (gameSummary.getScore() > 1000)
		{
			award.setTitle("1000+ " + mContext.getString(R.string.award_title_high_scoring))
			.setType(TYP_HIGH_SCORING_1000)
			.setImageResource(R.drawable.award_points_1000);

			awards.add(award);
		}
		else if (gameSummary.getScore() > 750)
		{
			award.setTitle("750+ " + mContext.getString(R.string.award_title_high_scoring))
			.setType(TYP_HIGH_SCORING_750)
			.setImageResource(R.drawable.award_points_750);

			awards.add(award);
		}
		else if (gameSummary.getScore() > 500)
		{
			award.setTitle("500+ " + mContext.getString(R.string.award_title_high_scoring))
			.setType(TYP_HIGH_SCORING_500)
			.setImageResource(R.drawable.award_points_500);

			awards.add(award);
		}


		// Only word lengths 6 through 10 are checked, so in this loop every counted length gets
		// its own icon and type code.
		int start 	= 6;
		int end 	= 10;

		for (int len = start; len <= end; len++)
		{
			int count = 0;

			int iconResource 	= -1;
			int type 			= -1;

			// Words that were found through hints are not counted. Example: found words "planet",
			// "plants" and "tablet" with "plants" hinted give one six-letter award with
			// description "x2" and quantity 2.
			if (gameSummary.getFoundWords() != null)
			{
				ArrayList<String> hintedWords = gameSummary.getHintedWords();

				for (String word : gameSummary.getFoundWords())
				{
					if (!hintedWords.contains(word))
					{
						if (word.length() == len)
						{
							count++;
						}
					}
				}
			}

			if (count > 0)
			{
				if (len == 6)
				{
					iconResource 	= R.drawable.award_letters_06;
				}
				else if (len == 7)
				{
					iconResource 	= R.drawable.award_letters_07;
				}
				else if (len == 8)
				{
					iconResource 	= R.drawable.award_letters_08;
				}
				else if (len == 9)
				{
					iconResource 	= R.drawable.award_letters_09;
				}
				else if (len == 10)
				{
					iconResource	= R.drawable.award_letters_10;
				}
				else
				{
					iconResource = R.drawable.award_star;
				}

				type = (len == 6)? TYP_LETTERS_6 :
					(len == 7)? 	TYP_LETTERS_7 :
						(len == 8)? 	TYP_LETTERS_8 :
							(len == 9)? 	TYP_LETTERS_9 :
								(len == 10)? 	TYP_LETTERS_10 :
									-1;

				award = new Award().setTitle(mContext.getString(R.string.super_)
						+ "-" + len + " " + mContext.getString(R.string.award_title_n_letter_word))
						.setDescription("x" + count)
						.setImageResource(iconResource)
						.setQuantity(count)
						.setType(type);

				awards.add(award);
			}
		}

		// Only count REAL words found
		int numWordsFound	= gameSummary.getNumWordsFound();
		int numTotalWords	= gameSummary.getNumAllWords();
		// The int numerator is divided by a float, so this is float division. When there are no
		// words the divisor becomes Float.MAX_VALUE and the ratio is about 0. Example: 30 found, 5
		// hinted, 50 total gives 0.5.
		float pctWordsFound	= (numWordsFound - gameSummary.getNumHintedWords()) / (numTotalWords > 0 ? numTotalWords : Float.MAX_VALUE);
		float totalPoints = gameSummary.getScoreMax();
		float floatScore= gameSummary.getScore();
		// Same guard for the points ratio. Hinted words are subtracted only from the word ratio,
		// not from the score.
		totalPoints = (totalPoints == 0)? Float.MAX_VALUE : totalPoints; //Avoid Divide By 0

		float pctPointsFound = floatScore / totalPoints;
		// The better of the two ratios sets the band. Example: a word ratio of 0.5 and a points
		// ratio of 600/1000 = 0.6 give 0.6 and the 50% award.
		float pctCompleted	= Math.max(pctWordsFound, pctPointsFound);

		// Rounds in the quick 3x3 mode get no completion award.
		if(gameSummary.getGameMode() != PreferenceSystem.GAME_MODE_3x3_QUICK){
			award = new Award().setDescription("You completed " + (int)(pctCompleted * 100) + "% of this round!");
	
			// 100% needs an exact ratio of 1. Values such as 0.99 fall through to the 90% band.
			if (pctCompleted == 1)
			{
				award.setTitle("100% " + mContext.getString(R.string.award_percent_completed))
				.setType(TYP_COMPLETE_100)
				.setImageResource(R.drawable.award_percent_100);
	
				awards.add(award);
			}
			else if (pctCompleted >= .9f)
			{
				award.setTitle("90% " + mContext.getString(R.string.award_percent_completed))
				.setType(TYP_COMPLETE_90)
				.setImageResource(R.drawable.award_percent_90);
	
				awards.add(award);
			}
			else if (pctCompleted >= .75f)
			{
				award.setTitle("75% " + mContext.getString(R.string.award_percent_completed))
				.setType(TYP_COMPLETE_75)
				.setImageResource(R.drawable.award_percent_75);
	
				awards.add(award);
			}
			else if (pctCompleted >= .5f)
			{
				award.setTitle("50% " + mContext.getString(R.string.award_percent_completed))
				.setType(TYP_COMPLETE_50)
				.setImageResource(R.drawable.award_percent_50);
	
				awards.add(award);
			}
			else if (pctCompleted >= .4f)
			{
				award.setTitle("40% " + mContext.getString(R.string.award_percent_completed))
				.setType(TYP_COMPLETE_40)
				.setImageResource(R.drawable.award_percent_40);
	
				awards.add(award);
			}
			else if (pctCompleted >= .35f)
			{
				award.setTitle("35% " + mContext.getString(R.string.award_percent_completed))
				.setType(TYP_COMPLETE_35)
				.setImageResource(R.drawable.award_percent_35);
	
				awards.add(award);
			}
			else if (pctCompleted >= .3f)
			{
				award.setTitle("30% " + mContext.getString(R.string.award_percent_completed))
				.setType(TYP_COMPLETE_30)
				.setImageResource(R.drawable.award_percent_30);
	
				awards.add(award);
			}
			else if (pctCompleted >= .25f)
			{
				award.setTitle("25% " + mContext.getString(R.string.award_percent_completed))
				.setType(TYP_COMPLETE_25)
				.setImageResource(R.drawable.award_percent_25);
	
				awards.add(award);
			}
		}

		SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(mContext);
		// All awards of the round, including an empty list, go to the database in one call.
		sql.insertAwards(awards);

		return awards;
	}

	/**
	 * Keeps the order of the input list. A null list returns null.
	 */
	public ArrayList<CustomListItem> getAwardsConverted(ArrayList<Award> awards)
	{
		if (awards == null)
		{
			return null;
		}

		ArrayList<CustomListItem> ret = new ArrayList<CustomListItem>();

		for (int i = 0; i < awards.size(); i++)
		{
			ret.add(convertAward(awards.get(i)));
		}

		return ret;
	}

	/**
	 * Runs on the calling thread and blocks on the network call. With no connectivity it only
	 * shows a toast and returns false. A null list from getAwardsToSync also returns false.
	 */
	public boolean uploadAwards()
	{
		boolean result = false;

		if (!Utils.hasConnectivity(mContext))
		{
			toastOnMainThread(mContext.getString(R.string.internet_required));
		}
		else
		{
			SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(mContext);

			ArrayList<Award> awards = sql.getAwardsToSync();

			if (awards != null)
			{
				JSONArray jsonArray = new JSONArray();

				for (int i = 0; i < awards.size(); i++)
				{
					Award award = awards.get(i);

					// Each unsynced award is serialised through its own toJSON into one array,
					// which is sent as a single request.
					jsonArray.put(award.toJSON());
				}

				ConnectionUtils cu = ObjectRegistry.Instance().getConnectionUtils(mContext);

				JSONObject response = cu.sendAwards(jsonArray);

				return insertMappingToDb(response);
			}
		}

		return result;
	}

	/**
	 * Reads result code "c" and mapping string "m" from the server reply. On the synced code it
	 * stores each {"i": local, "r": remote} pair and returns true. On the invalid-username code it
	 * asks the user to log in and returns false.
	 */
	private boolean insertMappingToDb(JSONObject response)
	{
		if (response != null)
		{
			try
			{
				// Parses the reply again from its text, so this method works on its own copy of
				// the object.
				JSONObject jsonResult = new JSONObject(response.toString());

				int		resultCode		= jsonResult.optInt("c", -1);
				String	strIdMappings	= jsonResult.optString("m", "");

				if (resultCode == ConnectionUtils.RESULT_AWARDS_SYNCED)
				{
					// The literal "false" means there are no ids to map, and the call still counts
					// as successful.
					if (!strIdMappings.equals("false"))
					{
						SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(mContext);

						JSONArray mappingArray = new JSONArray(strIdMappings);

						for (int i = 0; i < mappingArray.length(); i++)
						{
							try
							{
								JSONObject row = mappingArray.getJSONObject(i);

								int localId = row.getInt("i");
								int remoteId = row.getInt("r");

								sql.updateLocalAwardId(localId, remoteId);
							}
							catch (Exception e) { }
						}
					}
					return true;
				}
				else if (resultCode == ConnectionUtils.RESULT_INVALID_USERNAME)
				{
					toastOnMainThread(mContext.getString(R.string.login_required));

					Intent i = new Intent(mContext, LoginSignUpActivity.class);

					// The flag asks Android to bring an existing login activity forward rather
					// than open another one.
					i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

					mContext.startActivity(i);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Returns whatever the server call gives, or null when there is no connectivity.
	 */
	public JSONArray downloadAwards()
	{
		ConnectionUtils connectionUtils = ObjectRegistry.Instance().getConnectionUtils(mContext);

		JSONArray array = null;

		if (!Utils.hasConnectivity(mContext))
		{
			toastOnMainThread(mContext.getString(R.string.internet_required));
		}
		else
		{
			array = connectionUtils.getAwardsFromServer();
		}

		return array;
	}

	/**
	 * Turns each downloaded row into an Award marked synced, with its id set to the negated remote
	 * id, then stores them all. A null array returns false. Otherwise it returns true even if
	 * every row failed to parse.
	 */
	public boolean postDownloadAwards(JSONArray awardsArray)
	{
		if (awardsArray != null)
		{
			SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(mContext);

			ArrayList<Award> awards = new ArrayList<Award>();

			for (int i = 0; i < awardsArray.length(); i++)
			{
				try
				{
					JSONObject row = awardsArray.getJSONObject(i);

					Award award = new Award();

					award
					.setAwardId(-row.getInt("r"))
					.setType(row.getInt("t"))
					.setQuantity(row.getInt("q"))
					.setValue(row.getInt("v"))
					.setSynced(true);

					// kk is the hour of day from 1 to 24. A parse failure throws before the award
					// is added, so that row is left out.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");

					Date date = format.parse(row.getString("d"));

					award.setDate(date);

					awards.add(award);

					if (award.getType() == TYP_HIGH_SCORE)
					{
						// Only the migration and cache refresh in checkHighScore take effect here,
						// because the returned flag is not used.
						checkHighScore(award.getValue());
					}
					else if (award.getType() == TYP_NEW_LEVEL)
					{
						int points = getPoints();
						int levelPrefs	= getLevel(points);
						int levelAward	= award.getValue();
						
						if (levelAward > levelPrefs)
						{
							// The +1 is needed because of truncation. For level 3 the threshold is
							// 3069, yet getLevel(3069) gives 2, while 3070 gives 3. Points are
							// only raised, never lowered.
							points = getPoints(levelAward) + 1;
							
							if (mPreferences == null)
							{
								mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
							}
							
							SharedPreferences.Editor editor = mPreferences.edit();
							editor.putInt(PREF_PLAYER_POINTS, points);
							editor.commit();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// Stores every row that parsed, in one batch, after the loop.
			sql.insertAwards(awards);

			return true;
		}

		return false;
	}

	/**
	 * Copies only the image, title and description. Type, quantity and value are dropped.
	 */
	private CustomListItem convertAward(Award award)
	{
		CustomListItem listItem = new CustomListItem();

		listItem.ImageResource 		= award.getImageResource();
		listItem.ItemTitle			= award.getTitle();
		listItem.ItemDescription	= award.getDescription();

		return listItem;
	}

	public static int getIcon(int rank)
	{
		// Ranks outside 1 to 10 keep the star icon.
		int icon = R.drawable.award_star;

		switch (rank)
		{
		case 1 : icon	= R.drawable.rank_01; break;
		case 2 : icon 	= R.drawable.rank_02; break;
		case 3 : icon 	= R.drawable.rank_03; break;
		case 4 : icon 	= R.drawable.rank_04; break;
		case 5 : icon 	= R.drawable.rank_05; break;
		case 6 : icon 	= R.drawable.rank_06; break;
		case 7 : icon 	= R.drawable.rank_07; break;
		case 8 : icon 	= R.drawable.rank_08; break;
		case 9 : icon 	= R.drawable.rank_09; break;
		case 10: icon 	= R.drawable.rank_10; break;
		}

		return icon;
	}

	public static String getRankName(int rank)
	{
		String name = "";

		// Returns an empty name until a constructor has set the static context. It also returns an
		// empty name for ranks outside 1 to 10.
		if (mContext == null)
		{
			return name;
		}

		switch (rank)
		{
		case 1 : name = mContext.getString(R.string.rank_01); break;
		case 2 : name = mContext.getString(R.string.rank_02); break;
		case 3 : name = mContext.getString(R.string.rank_03); break;
		case 4 : name = mContext.getString(R.string.rank_04); break;
		case 5 : name = mContext.getString(R.string.rank_05); break;
		case 6 : name = mContext.getString(R.string.rank_06); break;
		case 7 : name = mContext.getString(R.string.rank_07); break;
		case 8 : name = mContext.getString(R.string.rank_08); break;
		case 9 : name = mContext.getString(R.string.rank_09); break;
		case 10: name = mContext.getString(R.string.rank_10); break;
		}

		return name;
	}

	/** The sync tasks call in from their background threads, so the toast goes to the main one. */
	private void toastOnMainThread(final String message)
	{
		// A Handler bound to the main looper makes this work from any thread. The toast appears
		// once the main thread runs the posted task.
		new Handler(mContext.getMainLooper()).post(new Runnable()
		{
			public void run() { Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show(); }
		});
	}

	private int getRankAwardType(int rank)
	{
		// Gives -1 for ranks outside 1 to 10. It is the inverse of getAwardRank.
		int awardType = -1;

		switch (rank)
		{
		case 1 : awardType 	= TYP_RANK_01; break;
		case 2 : awardType 	= TYP_RANK_02; break;
		case 3 : awardType 	= TYP_RANK_03; break;
		case 4 : awardType 	= TYP_RANK_04; break;
		case 5 : awardType 	= TYP_RANK_05; break;
		case 6 : awardType 	= TYP_RANK_06; break;
		case 7 : awardType 	= TYP_RANK_07; break;
		case 8 : awardType 	= TYP_RANK_08; break;
		case 9 : awardType 	= TYP_RANK_09; break;
		case 10: awardType 	= TYP_RANK_10; break;
		}

		return awardType;
	}

	public static int getAwardRank(int awardType)
	{
		// Gives -1 for any type that is not a rank type.
		int rank = -1;

		switch (awardType)
		{
		case TYP_RANK_01 : rank = 1; break;
		case TYP_RANK_02 : rank = 2; break;
		case TYP_RANK_03 : rank = 3; break;
		case TYP_RANK_04 : rank = 4; break;
		case TYP_RANK_05 : rank = 5; break;
		case TYP_RANK_06 : rank = 6; break;
		case TYP_RANK_07 : rank = 7; break;
		case TYP_RANK_08 : rank = 8; break;
		case TYP_RANK_09 : rank = 9; break;
		case TYP_RANK_10 : rank = 10; break;
		}

		return rank;
	}

	public static int getWordLength(int awardType)
	{
		// Gives 0 for types that are not letter types. It also maps the 11- and 12-letter codes,
		// which the award builder here never creates.
		int length = 0;

		switch (awardType)
		{
		case TYP_LETTERS_6 : length = 6; break;
		case TYP_LETTERS_7 : length = 7; break;
		case TYP_LETTERS_8 : length = 8; break;
		case TYP_LETTERS_9 : length = 9; break;
		case TYP_LETTERS_10: length = 10; break;
		case TYP_LETTERS_11: length = 11; break;
		case TYP_LETTERS_12: length = 12; break;
		}

		return length;
	}

	public static int getPercentComplete(int awardType)
	{
		// Gives 0 for types that are not completion types.
		int percent = 0;

		switch (awardType)
		{
		case TYP_COMPLETE_25 		: percent = 25; break;
		case TYP_COMPLETE_30 		: percent = 30; break;
		case TYP_COMPLETE_35 		: percent = 35; break;
		case TYP_COMPLETE_40 		: percent = 40; break;
		case TYP_COMPLETE_50 		: percent = 50; break;
		case TYP_COMPLETE_75 		: percent = 75; break;
		case TYP_COMPLETE_90 		: percent = 90; break;
		case TYP_COMPLETE_100		: percent = 100; break;
		}

		return percent;
	}

	/**
	 * An inner class, so it can only be created from an AwardSystem instance. Its arguments are
	 * ignored. It uses the registry's AwardSystem and returns the boxed result of uploadAwards
	 * from the background thread.
	 */
	public class TaskSyncAwards extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... credentials)
		{
			AwardSystem as = ObjectRegistry.Instance().getAwardSystem(mContext);

			return as.uploadAwards();
		}
	}
}

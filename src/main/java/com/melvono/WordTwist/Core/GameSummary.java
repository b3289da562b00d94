/*
 * Collects the results of one played game through chained setters: the score and its maximum, the
 * word lists, the grid letters, the mode, the timing, opponent or invite details, and the version.
 * pctWords and pctPoints turn counts into fractions, guarding against division by zero, and the
 * two string helpers format those fractions for display. toJSON packs a compact subset under short
 * keys, choosing the invite fields or the opponent name. The list getters create and keep an empty
 * list on first read, while the count getters treat a null list as 0.
 */
package com.melvono.WordTwist.Core;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Utility class holding the summary of a played game
public class GameSummary {
	private	String	mUserLocal;
	private	int		mTimeSeconds;
	private	int		mGridSize;
	private	int		mGameMode;
	private String	mLanguage;
	private int		mScore;
	private int		mScoreMax;
	private int		mLevel;
	// Number of ranks to advance
	private int		mRankAdvance;
	private	char[]	mLettersVector;
	private ArrayList<String>	mAllWords;
	private ArrayList<String>	mFoundWords;
	private ArrayList<String>	mHintedWords;
	private boolean	mIsMultiplayer = false;
	private int		mGameId	= 0;
	private boolean	mIsFbInvite	= false;
	/**
	 * The default of -1 keeps "no opponent result" apart from a real score or rank of 0.
	 */
	private int		mOpponentScore = -1;
	private int		mOpponentRank = -1;
	private String	mOpponentName;
	private long	mTimeRemaining;
	private String	mFacebookId;
	private String	mFacebookName;
	private String	mFacebookMessage;
	private int		mVersionNumber;
	private String	mVersionName;
	
	public GameSummary() {
	}
	
	/**
	 * Returns the percentage of total words found as a fraction (e.g. 0.20 = 20%).
	 */
	public float pctWords() {
		// Reads the fields directly, not through the lazy getters, so both word lists must be set
		// first. For example, 5 found of 20 gives 0.25, and a total of 0 divides by 1 instead.
		int wordsFound = mFoundWords.size();
		int wordsTotal = mAllWords.size();
		return (float)wordsFound / (float)(wordsTotal > 0 ? wordsTotal : 1);
	}
	
	public float pctPoints() {
		// For example, a score of 30 out of 120 gives 0.25. A maximum of 0 or less divides by 1.0,
		// which returns the raw score.
		return (float)mScore / (float)(mScoreMax > 0 ? mScoreMax : 1.0f);
	}
	
	public String pctWordsStr() {
		// The percentage is truncated, not rounded: 5 of 20 gives "5 of 20 Words: 25%", and 0.257
		// would print 25. The %% sequence prints a literal percent sign.
		String strWordsFound = String.format("%d of %d Words: %d%%", mFoundWords.size(), mAllWords.size(), (int)(pctWords() * 100.0f));
		return strWordsFound;
	}

	public String pctPointsStr() {
		String strPointsFound = String.format("%d of %d Points: %d%%", mScore, mScoreMax, (int)(pctPoints() * 100.0f));
		return strPointsFound;
	}
	
	public GameSummary setLocalUser(String user) {
		mUserLocal = user;
		return this;
	}

	public GameSummary setTimeSeconds(int time) {
		mTimeSeconds = time;
		return this;
	}
	
	public GameSummary setGridSize(int gridSize) {
		mGridSize = gridSize;
		return this;
	}

	public GameSummary setGameMode(int gameMode) {
		mGameMode = gameMode;
		return this;
	}
	
	public GameSummary setLanguage(String language) {
		mLanguage = language;
		return this;
	}

	public GameSummary setScore(int score) {
		mScore = score;
		return this;
	}
	
	public GameSummary setScoreMax(int scoreMax) {
		mScoreMax = scoreMax;
		return this;
	}
	
	public GameSummary setFoundWords(ArrayList<String> words) {
		mFoundWords = words;
		return this;
	}
	
	public GameSummary setAllWords(ArrayList<String> words) {
		mAllWords = words;
		return this;
	}
	
	/**
	 * The new empty list is stored, so later calls return the same list and the caller's edits
	 * stay in this summary.
	 */
	public ArrayList<String> getAllWords() { if (mAllWords == null) { mAllWords = new ArrayList<String>(); } return mAllWords; }
	
	public GameSummary setHintedWords(ArrayList<String> words) {
		mHintedWords = words;
		return this;
	}
	
	public GameSummary setLetters(char[] letters) {
		mLettersVector = letters;
		return this;
	}
	
	public String getLetters() {
		// setLetters must have been called first, because new String(null) throws
		// NullPointerException.
		return new String(mLettersVector);
	}

	public GameSummary setVersionName(String version) {
		mVersionName = version;
		return this;
	}

	public GameSummary setVersionCode(int version) {
		mVersionNumber = version;
		return this;
	}

	public void setRankAdvance(int rankAdvance) { mRankAdvance = rankAdvance; }
	public int getRankAdvance() { return mRankAdvance; }
	
	public void setLevel(int level) { mLevel = level; }
	public int getLevel() { return mLevel; }

	/**
	 * Returns the game mode.
	 * @return The game mode.
	 */
	public int getGameMode() { return mGameMode; }
	public int getGridSize() { return mGridSize; }
	public int getTimeSeconds() { return mTimeSeconds; }
	
	public GameSummary setRemainingTime(long timeRemaining) { mTimeRemaining = timeRemaining; return this; }
	public long getRemainingTime() { return mTimeRemaining; }
	
	public ArrayList<String> getFoundWords() { if (mFoundWords == null) { mFoundWords = new ArrayList<String>(); } return mFoundWords; }
	public ArrayList<String> getHintedWords() { if (mHintedWords == null) { mHintedWords = new ArrayList<String>(); } return mHintedWords; }
	
	public GameSummary setMultiplayer(boolean isMultiplayer) { mIsMultiplayer = isMultiplayer; return this; }
	public boolean isMultiplayer() { return mIsMultiplayer; }
	
	public GameSummary setGameId(int gameId) { mGameId = gameId; return this; }
	public int getGameId() { return mGameId; }
	
	public GameSummary setIsFbInvite(boolean isFbInvite) { mIsFbInvite = isFbInvite; return this; }
	public boolean isFbInvite() { return mIsFbInvite; }

	public GameSummary setOpponentName(String name) { mOpponentName = name; return this; }
	public String getOpponentName() { return mOpponentName; }
	
	public GameSummary setOpponentScore(int score) { mOpponentScore = score; return this; }
	public int getOpponentScore() { return mOpponentScore; }

	public GameSummary setOpponentRank(int rank) { mOpponentRank = rank; return this; }
	public int getOpponentRank() { return mOpponentRank; }

	public int getScore() { return mScore; }
	public int getScoreMax() { return mScoreMax; }
	
	/**
	 * Unlike the getters above, these counts return 0 for a null list without creating one.
	 */
	public int getNumWordsFound() { return mFoundWords != null ? mFoundWords.size() : 0; }
	public int getNumHintedWords() { return mHintedWords != null ? mHintedWords.size() : 0; }
	public int getNumAllWords() { return mAllWords != null ? mAllWords.size() : 0; }

	public int getVersionNumber() { return mVersionNumber; }
	public String getVersionName() { return mVersionName; }

	public GameSummary setFacebookId(String fbId) { mFacebookId = fbId; return this; }
	public String getFacebookId() { return mFacebookId; }
	public GameSummary setFacebookName(String fbName) { mFacebookName = fbName; return this; }
	public String getFacebookName() { return mFacebookName; }
	public GameSummary setFacebookMessage(String message) { mFacebookMessage = message; return this; }
	public String getFacebookMessage() { return mFacebookMessage; }

	public JSONObject toJSON() throws JSONException {
		JSONObject		result = new JSONObject();
		// "ws" carries only the count of found words, not the words. "fi" is always written,
		// whatever the invite flag.
		result.put("sc", getScore()).put("ws", getNumWordsFound()).put("la", 
				StringUtils.charsToString(mLettersVector)).put("us", mUserLocal).put("gm", mGameMode).put("ln", mLanguage).put("fi", mIsFbInvite);
		// Invite summaries send the invite id and name, and all others send the opponent name.
		// When that name is null, org.json's put removes the key rather than storing a null.
		if (mIsFbInvite) {
			result.put("fd", mFacebookId);
			result.put("fn", mFacebookName);
		} else {
			result.put("ud", mOpponentName);
		}
		return result;
	}
	
	
}

/*
 * Holds everything needed to start a game: the mode, language and letter grid, the details of an
 * opponent or of an invite, and an optional solution map from each word to a location. It can be
 * built empty and filled through chained setters, read from a Bundle using the key constants
 * below, or read from a JSON challenge with short keys. getExtras packs it back into a Bundle,
 * writing either the opponent fields or the invite fields. The solution map travels as two
 * parallel lists, which convertListsToHashtable joins back into a map when a Bundle is read.
 */
package com.melvono.WordTwist.Core;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// Utility class for specifying all the information needed for a new game.
public class GameSpec {
	// Extras Keys
	public static String CHALLENGE_ID					= "challengeID";
	/**
	 * getExtras writes each of these keys and the Bundle constructor reads them, so both sides
	 * must use the same constant.
	 */
	public static String CHALLENGE_GRID					= "challengeGrid";
	public static String CHALLENGE_MODE					= "challengeGameMode";
	public static String CHALLENGE_LANGUAGE				= "challengeGameLang";
	public static String CHALLENGE_TARGET_SCORE			= "challengeTargetScore";
	public static String CHALLENGE_DESTINATION_USER		= "challengeDestination";
	public static String CHALLENGE_DESTINATION_RANK		= "challengeDestRank";
	public static String CHALLENGE_DESTINATION_NAME		= "challengeDestName";
	public static String CHALLENGE_AUTO_SEND			= "challengeAutoSend";
	public static String CHALLENGE_FB_INVITE			= "challengeFbInvite";
	public static String CHALLENGE_FACEBOOK_ID			= "challengeFacebookId";
	public static String CHALLENGE_FACEBOOK_NAME		= "challengeFacebookName";
	public static String CHALLENGE_FACEBOOK_MESSAGE		= "challengeFacebookMessage";
	
	// Other extras keys
	public static String GAME_ALL_WORDS					= "gameAllWords";
	/**
	 * Paired with GAME_ALL_WORDS: the location at index i belongs to the word at index i.
	 */
	public static String GAME_WORD_LOCATIONS			= "gameWordLocations";

	private int						mMode;
	private boolean					mAutosend;
	private boolean					mRandom;
	private int						mGameId;
	private String					mLetterArray;
	private String					mLanguage;
	private int						mOpponentRank;
	private int						mOpponentScore;
	private String					mOpponentUser;
	/**
	 * Boxed with a default of false, so it stays false when the JSON constructor or the empty
	 * constructor leaves it unset.
	 */
	private Boolean					mIsFbInvite = false;
	private String					mFacebookId;
	private String					mFacebookName;
	private String					mFacebookMessage;
	/**
	 * Null means no solution is known, which is what isSolved reports.
	 */
	private Hashtable<String, Integer>	mAllWords;

	public GameSpec() {
		
	}
	
	// Construct with an extras bundle
	public GameSpec(Bundle extras) {
		// Missing keys give false or 0 for the primitive fields,
		// PreferenceSystem.GAME_MODE_4x4_REGULAR for the mode, and null for the strings.
		mAutosend		= extras.getBoolean(CHALLENGE_AUTO_SEND, false);
		mGameId 		= extras.getInt(CHALLENGE_ID, 0);
		mLetterArray	= extras.getString(CHALLENGE_GRID);
		mMode 			= extras.getInt(CHALLENGE_MODE, PreferenceSystem.GAME_MODE_4x4_REGULAR);
		mLanguage 		= extras.getString(CHALLENGE_LANGUAGE);
		mOpponentUser 	= extras.getString(CHALLENGE_DESTINATION_USER);
		mOpponentRank 	= extras.getInt(CHALLENGE_DESTINATION_RANK, 0);
		mOpponentScore 	= extras.getInt(CHALLENGE_TARGET_SCORE, 0);
		
		// Facebook
		mIsFbInvite		= extras.getBoolean(CHALLENGE_FB_INVITE, false);
		mFacebookId		= extras.getString(CHALLENGE_FACEBOOK_ID);
		mFacebookName	= extras.getString(CHALLENGE_FACEBOOK_NAME);
		mFacebookMessage= extras.getString(CHALLENGE_FACEBOOK_MESSAGE);
		
		// If either list is absent or their sizes differ, mAllWords stays null and isSolved
		// returns false.
		ArrayList<String>	words		= extras.getStringArrayList(GAME_ALL_WORDS);
		ArrayList<Integer>	locations 	= extras.getIntegerArrayList(GAME_WORD_LOCATIONS);
		mAllWords = convertListsToHashtable(words, locations);
	}
	
	// Construct from a JSON Object
	public GameSpec(JSONObject challenge) throws JSONException {
		// Every key is required, because getInt and getString throw JSONException when a key is
		// missing. Autosend, random, the invite fields and the solution map keep their defaults.
		mGameId 		= challenge.getInt("gi");
		mMode 			= challenge.getInt("gm");
		mLanguage 		= challenge.getString("ln");
		mLetterArray	= challenge.getString("la");
		mOpponentUser 	= challenge.getString("us");
		mOpponentRank 	= challenge.getInt("rs");
		mOpponentScore 	= challenge.getInt("sc");
	}

	public GameSpec setAutosend(boolean send) {
		mAutosend = send;
		return this;
	}

	public boolean isAutosend() {
		return mAutosend;
	}

	public GameSpec setGameId(int gameId) {
		mGameId = gameId;
		return this;
	}

	public int getGameId() {
		return mGameId;
	}

	public GameSpec setMode(int mode) {
		mMode = mode;
		return this;
	}

	public int getMode() {
		return mMode;
	}

	public GameSpec setLanguage(String language) {
		mLanguage = language;
		return this;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public GameSpec setLetterArray(String letterArray) {
		mLetterArray = letterArray;
		return this;
	}

	public String getLetterArray() {
		return mLetterArray;
	}

	public GameSpec setOpponentUser(String opponent) {
		mOpponentUser = opponent;
		return this;
	}

	public String getOpponentUser() {
		return mOpponentUser;
	}

	public GameSpec setOpponentRank(int opponentRank) {
		mOpponentRank = opponentRank;
		return this;
	}

	public int getOpponentRank() {
		return mOpponentRank;
	}

	public GameSpec setOpponentScore(int opponentScore) {
		mOpponentScore = opponentScore;
		return this;
	}

	public int getOpponentScore() {
		return mOpponentScore;
	}

	/**
	 * The map is stored as given, not copied, so later changes by the caller show up here.
	 */
	public GameSpec setAllWordsSolution(Hashtable<String, Integer> allWords) {
		mAllWords = allWords;
		return this;
	}
	
	public Hashtable<String, Integer> getWordsMap() {
		return mAllWords;
	}
	
	/**
	 * True as soon as any map is set, even an empty one.
	 */
	public boolean isSolved() {
		return mAllWords != null;
	}

	public GameSpec setIsFbInvite(boolean isInvite) {
		mIsFbInvite = isInvite;
		return this;
	}
	
	public boolean isFbInvite() { return mIsFbInvite; }

	public GameSpec setFacebookId(String fbId) {
		mFacebookId = fbId;
		return this;
	}
	
	public String getFacebookId() { return mFacebookId; }

	public GameSpec setFacebookName(String fbName) {
		mFacebookName = fbName;
		return this;
	}
	
	public String getFacebookName() { return mFacebookName; }

	public GameSpec setFacebookMessage(String fbMsg) {
		mFacebookMessage = fbMsg;
		return this;
	}
	
	public String getFacebookMessage() { return mFacebookMessage; }

	/**
	 * Returns whether this is to be a multiplayer game (single user vs. the computer (A.I.), or multi-player over the internet).
	 */
	public boolean isMultiplayerGame() {
		// The result is the autosend flag. getExtras sets that flag whenever it writes an opponent
		// or an invite.
		return mAutosend;
	}
	
	/**
	 * The random flag is not written by getExtras or read by either constructor, so it does not
	 * survive a trip through a Bundle.
	 */
	public void setRandom(boolean random) { mRandom = random; }
	public boolean isRandom() { return mRandom; }

	
	/**
	 * Pairs words by index: ["CAT","ACT"] with [3,7] gives {CAT=3, ACT=7}. A repeated word keeps
	 * its later location, and a null element makes Hashtable.put throw NullPointerException.
	 */
	private Hashtable<String, Integer> convertListsToHashtable(ArrayList<String> words, ArrayList<Integer> locations) {
		if (words == null || locations == null || words.size() != locations.size()) {
			return null;
		}
		// Now build the word map
		Iterator<String>  wdIter = words.iterator();
		int			idx		= 0;
		Hashtable<String, Integer>		ht		= new Hashtable<String, Integer>();
		while (wdIter.hasNext()) {
			String		wd	= wdIter.next();
			// idx moves forward in step with the iterator, so each word takes the location at the
			// same position.
			Integer		loc	= locations.get(idx++);
			ht.put(wd, loc);
		}
		return ht;
	}

	public Bundle getExtras() {
		// Pack the game info into an extras bundle
		Bundle extras = new Bundle();
		// Mode, language and grid are always written, even when the grid or language is null.
		extras.putInt(CHALLENGE_MODE, mMode);
		extras.putString(CHALLENGE_LANGUAGE, mLanguage);
		extras.putString(CHALLENGE_GRID, mLetterArray);
		// An opponent user takes precedence, so the invite fields are written only when no
		// opponent is set.
		if (mOpponentUser != null) {
			extras.putBoolean(CHALLENGE_AUTO_SEND, true);
			extras.putString(CHALLENGE_DESTINATION_USER, mOpponentUser);
			extras.putInt(CHALLENGE_DESTINATION_RANK, mOpponentRank);
			// The game id and target score are written only for a positive id. Otherwise the
			// reader falls back to 0 for both.
			if (mGameId > 0) {
				extras.putInt(CHALLENGE_ID, mGameId);
				extras.putInt(CHALLENGE_TARGET_SCORE, mOpponentScore);
			}
		} else if (mIsFbInvite) {
			extras.putBoolean(CHALLENGE_AUTO_SEND, true);
			extras.putBoolean(CHALLENGE_FB_INVITE, true);
			extras.putString(CHALLENGE_FACEBOOK_ID, mFacebookId);
			extras.putString(CHALLENGE_FACEBOOK_NAME, mFacebookName);
			extras.putString(CHALLENGE_FACEBOOK_MESSAGE, mFacebookMessage);
		}
		if (mAllWords != null) {
			// The Bundle constructor pairs these two lists by index, so they must list the map's
			// entries in the same order.
			extras.putStringArrayList(GameSpec.GAME_ALL_WORDS, new ArrayList<String>(mAllWords.keySet()));
			extras.putIntegerArrayList(GameSpec.GAME_WORD_LOCATIONS, new ArrayList<Integer>(mAllWords.values()));
		}
		
		return extras;
	}
}

/*
 * Builds and runs the end-of-game summary screen. It binds the summary views from the game
 * activity and fills a list with every possible word, each flagged found or missed. It also shows
 * the score, percentages, awards and level progress, and handles the define, rank, rematch,
 * challenge, continue and share actions. allocate() must run before show() or displayGameStats(),
 * because both dereference the view fields it sets, and release() clears most of those fields
 * again. displayGameStats() then picks a challenge path from the game spec. Word definitions are
 * fetched by an AsyncTask behind a loading dialog, and the task's onPostExecute removes that
 * dialog.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class GameSummaryScreen extends BaseController
{
	// Data Members
	private BoardComponent mBoardSummary;
	private Button mButtonContinue;
	private TextView mSummaryDefine;
	private Button mChallengeAFriend;
	private Button mSummaryRematch;
	private TextView mSummaryStatus;
	private LinearLayout mOpaqueOverlay;

	private ListView mSummaryList;
	private ProgressBar mSummaryProgressBar;
	private TextView mSummaryPctWords;
	private TextView mSummaryPctPoints;
	private TextView mSummaryScore;
	private ImageView mSummaryStar;
	private TextView mSummaryRankName;
	private TextView mSummaryLevel;
	private RelativeLayout mSummaryView;
	private ImageView mFacebookButton;
	/**
	 * The game activity is the root for every view lookup and also shows this screen's dialogs,
	 * toasts and UI-thread work.
	 */
	private Game mGame;
	private ResultsAdapter<String> mResultsAdapter;
	private Context mContext;
	/**
	 * May be null, so each read here checks it first; setGameSpec can replace it after
	 * construction.
	 */
	private GameSpec mGameSpec;
	/**
	 * Filled only by displayGameStats, so both award lists stay null until that runs.
	 */
	private ArrayList<CustomListItem> mAwardListItems;
	private ArrayList<Award> mAwardItems;

	private static final String EVENT_DEFINE_WORD = "Define_Word";
	private static final String EVENT_GAME_SUMMARY_VISIBLE = "Game_Summary_Visible";
	
	public GameSummaryScreen(Context context, Game game, GameSpec gameSpec)
	{
		mContext = context;
		mGameSpec = gameSpec;
		mGame = game;
	}

	/**
	 * Binds every view and listener from the activity's layout; it is also re-run from hide(), so
	 * it must tolerate repeated calls.
	 */
	public void allocate()
	{
		mBoardSummary = (BoardComponent) mGame.findViewById(R.id.boardSummary);
		mSummaryList = (ListView) mGame.findViewById(R.id.summaryList);
		mSummaryProgressBar = (ProgressBar) mGame.findViewById(R.id.summaryProgressbar);
		mSummaryPctWords = (TextView) mGame.findViewById(R.id.summaryPercentWords);
		mSummaryPctPoints = (TextView) mGame.findViewById(R.id.summaryPercentPoints);
		mSummaryStar = (ImageView) mGame.findViewById(R.id.summaryStar);
		mSummaryRankName = (TextView) mGame.findViewById(R.id.rankName);
		mSummaryLevel = (TextView) mGame.findViewById(R.id.summaryLevel);
		mSummaryScore = (TextView) mGame.findViewById(R.id.summaryScore);
		mSummaryDefine = (TextView) mGame.findViewById(R.id.summaryDefine);
		mSummaryStatus = (TextView) mGame.findViewById(R.id.summaryChallengeStatus);
		mSummaryRematch = (Button) mGame.findViewById(R.id.summaryRematch);
		mButtonContinue = (Button) mGame.findViewById(R.id.summaryContinue);
		mChallengeAFriend = (Button) mGame.findViewById(R.id.summaryChallengeFriend);
		mSummaryView = (RelativeLayout) mGame.findViewById(R.id.summary);
		
		mSummaryStar.setOnClickListener(handler);
		mButtonContinue.setOnClickListener(handler);
		mSummaryDefine.setOnClickListener(handler);
		mSummaryRematch.setOnClickListener(handler);
		mChallengeAFriend.setOnClickListener(handler);
		
		mOpaqueOverlay = (LinearLayout) mGame.findViewById(R.id.opaqueOverlay);
		
		// The define action is offered only when the language resource is exactly "EN"; the
		// long-press definition path below has no such check.
		if (!mContext.getString(R.string.language).equals("EN"))
			mSummaryDefine.setVisibility(View.GONE);
		
		// Sharing to Facebook
		mFacebookButton = (ImageView) mGame.findViewById(R.id.game_summary_fb_share);
		
		// Long press fetches a definition for that row, while a short tap only selects it and
		// highlights its tiles.
		mSummaryList.setLongClickable(true);
		mSummaryList.setOnItemLongClickListener(onWordListItemLongClick);
		mSummaryList.setOnItemClickListener(onWordListItemClickListener);
		
		// Implement facebook button functionality if only connected to internet
		if (Utils.hasConnectivity(mContext))
		{
			mFacebookButton.setVisibility(View.VISIBLE);
			mFacebookButton.setClickable(true);
			mFacebookButton.setOnClickListener(handler);
		}
	}
	
	/**
	 * Leaves the overlay, summary container and share button set, but the list and board become
	 * null, so show() or displayGameStats() afterwards needs allocate() first.
	 */
	public void release()
	{
		mSummaryProgressBar = null;
		mSummaryPctWords = null;
		mSummaryPctPoints = null;
		mSummaryStar = null;
		mSummaryRankName = null;
		mBoardSummary = null;
		mSummaryList = null;
		mSummaryLevel = null;
		mButtonContinue = null;
		mSummaryDefine = null;
		
		mResultsAdapter = null;
		mSummaryRematch = null;
		mSummaryStatus = null;
		mChallengeAFriend = null;
	}
	
	public void show()
	{	
		super.show();
		mOpaqueOverlay.setVisibility(View.VISIBLE);
		mSummaryView.setVisibility(View.VISIBLE);
		mSummaryList.setVisibility(View.VISIBLE);
	}
	
	public void setGameSpec(GameSpec gameSpec)
	{
		mGameSpec = gameSpec;
	}
	
	private AdapterView.OnItemClickListener onWordListItemClickListener = new AdapterView.OnItemClickListener()
	{
		// Reads the word from the first child TextView of the row's FrameLayout, marks that row
		// active and redraws the list. A word missing from the spec's map, or a null spec, selects
		// the row without lighting any tiles.
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
		{
			ListView parentList = (ListView) parent;
			FrameLayout itemLayout = (FrameLayout) v;
			TextView tvWord = (TextView) itemLayout.getChildAt(0);
			String activeWord = String.valueOf(tvWord.getText());
			ResultsAdapter<RowWordScore> resultsAdapter = (ResultsAdapter<RowWordScore>) parentList.getAdapter();
			resultsAdapter.setActiveItem(pos);
			resultsAdapter.notifyDataSetChanged();

			if (mGameSpec != null && mGameSpec.getWordsMap().containsKey(activeWord))
			{
				Hashtable<String,Integer> allWords = mGameSpec.getWordsMap();
				mBoardSummary.setActiveWord(activeWord);
				// The map's Integer for a word is passed straight to the board as its tile set.
				mBoardSummary.setActiveTiles(allWords.get(activeWord));
			}
		}		
	};
	
	private AdapterView.OnItemLongClickListener onWordListItemLongClick = new AdapterView.OnItemLongClickListener()
	{
		public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id)
		{
			// Returning false without connectivity leaves the long press unconsumed, so the list's
			// default handling still applies.
			boolean handled = false;
			if (!Utils.hasConnectivity(mContext))
			{
				mGame.showToast(R.string.internet_required, Toast.LENGTH_SHORT);
				return handled;
			}
			
			// DIALOG_GETTING_DEFINITION is removed only in GetDefinitionTask.onPostExecute.
			mGame.showGameDialog(Game.DIALOG_GETTING_DEFINITION);
			// The row comes from the adapter, not the clicked view, so the text of the item layout
			// is not needed here.
			RowWordScore row = (RowWordScore) parent.getItemAtPosition(pos);
			String word = row.Word;
			new GetDefinitionTask().execute(word);
			handled = true;
			return handled;
		}
	};
		
	View.OnClickListener handler = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Dispatches on view id, since one listener serves the star, define, rematch,
			// challenge, continue and share buttons; other ids are ignored.
			int id = v.getId();
			
			if (id == R.id.summaryDefine)
				defineActiveWord();
			else if (id == R.id.summaryStar)
				mGame.showGameDialog(Game.DIALOG_RANK);
			else if (id == R.id.summaryRematch)
				mGame.createRematch();
			else if (id == R.id.summaryChallengeFriend)
			{
				GameChallengeScreen challengeScreen = ObjectRegistry.Instance().getGameChallengeScreen(mContext, mGame);
				challengeScreen.show();
			}
			else if (id == R.id.summaryContinue)
				mGame.returnToSubmenu();
			else if (id == R.id.game_summary_fb_share)
			{
				mGame.showGameDialog(Game.DIALOG_POST_FB);
			}
		}
	};
	
	public void displayGameStats(GameSummary gameSummary)
	{
		Map<String, String> params = new HashMap<String, String>();
		// "Ended_Early" is "true" when time remained on the clock; the event is timed and is
		// closed in hide().
		params.put("Ended_Early",  String.valueOf((gameSummary.getRemainingTime() > 0)));
		FlurryAgent.logEvent(EVENT_GAME_SUMMARY_VISIBLE, params, true);
		
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
		prefs.loadPrefs();
		if (mSummaryStatus != null)
			mSummaryStatus.setVisibility(View.GONE);
		
		// The board's grid size is reset before the letters are set further down.
		mBoardSummary.setParameters(gameSummary.getGridSize(), 0);
		
		ArrayList<String> allWords = gameSummary.getAllWords();
		ArrayList<String> foundWords = gameSummary.getFoundWords();
		// Rows cover every possible word, not only the found ones, so the list shows what was
		// missed too.
		ArrayList<RowWordScore> results = getWordsSummary(allWords, foundWords);
		Log.d("GameSummaryScreen",String.format("Displaying All %d Words",allWords.size()));

		mResultsAdapter = new ResultsAdapter<>(mContext, R.layout.row_word_summary, results);
		mResultsAdapter.notifyDataSetChanged();
		mSummaryList.setAdapter(mResultsAdapter);
		mBoardSummary.setCharArray(gameSummary.getLetters());
		mSummaryPctWords.setText(gameSummary.pctWordsStr());
		mSummaryPctPoints.setText(gameSummary.pctPointsStr());
		
		int score = gameSummary.getScore();
		mSummaryScore.setText(String.valueOf(score));

		AwardSystem awardSystem = ObjectRegistry.Instance().getAwardSystem(mContext);

		mAwardItems = awardSystem.getAwards(gameSummary);
		mAwardListItems = awardSystem.getAwardsConverted(mAwardItems);
		// Awards are computed and shown before the points are read, so the level bar reflects this
		// game's awards.
		mGame.showAwardsDialog(mAwardListItems);
		
		int points = awardSystem.getPoints();
		int level = awardSystem.getLevel(points);
		LevelSummary levelSummary = awardSystem.getLevelSummary();
		// The bar spans only the current level: with LastLevelPoints 100, NextLevelPoints 250 and
		// 180 points, max is 150 and progress is 80.
		int max = levelSummary.NextLevelPoints - levelSummary.LastLevelPoints;
		mSummaryProgressBar.setMax(max);
		mSummaryProgressBar.setProgress(points - levelSummary.LastLevelPoints);
		mSummaryLevel.setText((mContext.getString(R.string.level)) + " " + level);
		
		// Save to list of opponents...
		if (prefs.userIsLoggedIn() && mGameSpec != null && !mGameSpec.isFbInvite() && mGameSpec.getOpponentUser() != null)
		{
			SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(mContext);
			sql.insertOpponent(prefs.getUsername(), mGameSpec.getOpponentUser(), mGameSpec.getOpponentRank());
		}
		
		// This runs before any rank increase below, so the star and rank name show the rank held
		// before this game.
		updateEndGameRank();
		
		// If this was a challenge send results to server...
		int rank = prefs.ChallengeUserRank;

		if (mGameSpec != null)
		{
			// A positive game id means this game answers an existing challenge: the result is
			// submitted and the challenge button is swapped for rematch.
			if (mGameSpec.getGameId() > 0)
			{
				TaskSubmitChallengeResponse task = new TaskSubmitChallengeResponse(mContext, mGame);
				task.execute(gameSummary);
				mChallengeAFriend.setVisibility(View.GONE);
				mSummaryRematch.setVisibility(View.VISIBLE);
				
				// Only a strictly higher score counts as a win; a tie adds nothing.
				if (score > mGameSpec.getOpponentScore())
				{
					prefs.incrMultiplayerWins(1);

					// Once wins reach the NextRank threshold, the local rank copy is bumped so the
					// summary carries the new rank, and challenges are checked again.
					if (prefs.MultiplayerWins >= prefs.NextRank)
					{
						rank++;
						prefs.incrUserRank();
						gameSummary.setRankAdvance(rank);
						TaskCheckChallenges task2 = new TaskCheckChallenges(mContext, mGame);
						task2.execute();	
					}
				}
			}
			else if (mGameSpec.isAutosend() && gameSummary.getScore() > 0) // Autosending the challenge
			{
				mButtonContinue.setVisibility(View.VISIBLE);
				mChallengeAFriend.setVisibility(View.INVISIBLE);
				mSummaryRematch.setVisibility(View.GONE);

				// A Facebook invite carries the friend's id, name and message, while a normal send
				// carries the opponent's user name.
				if (mGameSpec.isFbInvite())
				{
					gameSummary.setIsFbInvite(true);
					gameSummary.setFacebookId(mGameSpec.getFacebookId());
					gameSummary.setFacebookName(mGameSpec.getFacebookName());
					gameSummary.setFacebookMessage(mGameSpec.getFacebookMessage());
				}
				else
				{
					gameSummary.setIsFbInvite(false);
					gameSummary.setOpponentName(mGameSpec.getOpponentUser());
				}
				
				TaskSendChallenge task = new TaskSendChallenge(mContext, mGame, mGame);
				task.execute(gameSummary);
			}
			else 
			{
				// Normal challenge, send a new challenge
				mButtonContinue.setVisibility(View.VISIBLE);
				mChallengeAFriend.setVisibility(View.VISIBLE);
				mSummaryRematch.setVisibility(View.GONE);
				mSummaryStatus.setVisibility(View.GONE);
			}
		}		
	}
	
	/**
	 * Calling allocate() first re-binds the views, so hiding still works after release() has
	 * cleared them.
	 */
	public void hide()
	{
		allocate();
		mOpaqueOverlay.setVisibility(View.INVISIBLE);
		mSummaryView.setVisibility(View.INVISIBLE);
		mGame.hideFlash();
		if (mBoardSummary != null)
			mBoardSummary.setActiveWord(null);
		
		FlurryAgent.endTimedEvent(EVENT_GAME_SUMMARY_VISIBLE);
		super.hide();
	}
	
	public void setStatus(int resId)
	{
		setStatus(mContext.getString(resId));
	}
	
	/**
	 * The update is posted to the UI thread so background tasks can call it; it is skipped when
	 * the status view is null, as after release().
	 */
	public void setStatus(final String text)
	{
		if (mSummaryStatus != null)
		{
			mGame.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					mSummaryStatus.setText(text);							
				}
			});
		}
	}
	
	/**
	 * Once a challenge is out, both challenge buttons go and the status line takes their place.
	 */
	public void onChallengeSent()
	{
		mChallengeAFriend.setVisibility(View.GONE);
		mSummaryRematch.setVisibility(View.GONE);
		mSummaryStatus.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads the stored rank fresh from preferences and maps it to the star icon and rank name.
	 */
	private void updateEndGameRank()
	{
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
		int rank = prefs.ChallengeUserRank;
		mSummaryStar.setImageResource(AwardSystem.getIcon(rank));
		mSummaryRankName.setText(AwardSystem.getRankName(rank));
	}
	
	/**
	 * Uses the board's active word, which is null until a row whose word is in the spec map is
	 * tapped, and is reset by hide().
	 */
	private void defineActiveWord()
	{
		if (mBoardSummary != null)
		{
			String activeWord = mBoardSummary.getActiveWord();
			defineActiveWord(activeWord);
		}
	}
	
	/**
	 * Fetches a definition off the UI thread. mWord is set in doInBackground and read in
	 * onPostExecute, so each run needs a new task instance, as both callers create.
	 */
	private class GetDefinitionTask extends AsyncTask<String, Void, String> 
	{
		private String mWord;

		@Override
		protected String doInBackground(String... params) 
		{
			mWord = params[0].toString();

			// Start instrumentation...
			Map<String, String> wordDefinitionParams = new HashMap<String, String>();
			wordDefinitionParams.put("word", mWord);
			FlurryAgent.logEvent(EVENT_DEFINE_WORD, wordDefinitionParams);
			
			ConnectionUtils connectionUtils = ObjectRegistry.Instance().getConnectionUtils(mContext);
			// A null result shows no definition dialog; onPostExecute only removes the loading
			// dialog.
			String definition = connectionUtils.getDefinition(mWord);
			return definition;
		}

		protected void onPostExecute(String result) 
		{
			// The loading dialog goes in any case; if the screen was hidden meanwhile, nothing
			// else is done.
			mGame.removeGameDialog(Game.DIALOG_GETTING_DEFINITION);
			if (mWord != null && isVisible())
			{
				
				// The definition dialog is skipped if the activity is finishing, which avoids
				// showing a dialog on a closing window.
				if (result != null && !mGame.isFinishing())
				{
					String definitionString = result.toString();
					mGame.showDefinitionDialog(mWord, definitionString);
				}
			}
		}
	}
	
	/**
	 * Connectivity is checked before the null word, so offline users see the internet message even
	 * with no word selected.
	 */
	private void defineActiveWord(String word)
	{
		if (!Utils.hasConnectivity(mContext))
		{
			mGame.showToast(R.string.internet_required, Toast.LENGTH_SHORT);
			return;
		}
		
		if (word == null)
		{
			mGame.showToast(R.string.dialog_select_word, Toast.LENGTH_SHORT);
			return;
		}
		
		mGame.showGameDialog(Game.DIALOG_GETTING_DEFINITION);
		new GetDefinitionTask().execute(word);
	}
	
	/**
	 * Each word in globalSet becomes one row, so duplicates produce duplicate rows. Every
	 * contains() scans the found list, so the cost is about all words times found words before
	 * sorting with RowWordScoreComparator.
	 */
	private ArrayList<RowWordScore> getWordsSummary(ArrayList<String> globalSet, ArrayList<String> subset)
	{
		ArrayList<RowWordScore> wordsSummary = new ArrayList<RowWordScore>();
		RowWordScore word;
		boolean found;
		for (String w : globalSet)
		{
			int score = ScoreSystem.getWordValue(w);
			found = subset.contains(w);
			word = new RowWordScore(w, score, found);
			wordsSummary.add(word);
		}		
		Collections.sort(wordsSummary, new RowWordScoreComparator());		
		return wordsSummary;
	}

	/**
	 * Returns null until displayGameStats has run.
	 */
	public ArrayList<Award> getAwardItems()
	{
		return mAwardItems;
	}
}

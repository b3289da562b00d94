/*
 * Fills the main menu's two multiplayer lists, My Challenges and Recent Opponents, which sit in a
 * ViewFlipper inside the Game activity, and wires the buttons that flip between them or open the
 * full challenge list. My Challenges is filled from a background TaskGetGamesList callback and
 * Recent Opponents from SQLite, and both go through CustomAdapter with CustomListItem rows. Every
 * view is looked up by id on mGame, so the calls need the Game's menu layout to be in place first.
 * Row clicks go to GeneralClickListener, which handles tagged rows and the offline case; its
 * subclasses then start a game for ordinary rows.
 */
package com.melvono.WordTwist.Core;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DelegateMenuList
 * 
 * Logic for the various list items found in the game's MainMenu.
 *
 */
public class DelegateMenuList {
	private Game mGame;
	private PreferenceSystem mPrefs;
	/**
	 * Tags mark the two placeholder rows, and GeneralClickListener compares a clicked row's tag
	 * against them.
	 */
	private static final String TAG_JOIN_MULTIPLAYER = "join_multiplayer";
	private static final String TAG_PLAY_NOW = "play_now";
	/**
	 * Passed to setIconSize on every row, placeholder rows included, so all icons match.
	 */
	private static final int ICON_SIZE = 48; 
	
	public DelegateMenuList(Game game) {
		mGame = game;
		mPrefs = ObjectRegistry.Instance().getPreferenceSystem(mGame);
	}
	
	/**
	 * Returns the task started for My Challenges, or null when there is no connectivity; Recent
	 * Opponents is filled at once from the local database.
	 */
	public AsyncTask<Void,Void,JSONArray> init() {
		AsyncTask<Void,Void,JSONArray> ret = null;

		// Multiplayer list flipper
		final ViewFlipper flipper = (ViewFlipper) mGame.findViewById(R.id.menu_flipper);
		
		// Collection of buttons for the flipper
		ArrayList<Button> flipperButtons = new ArrayList<Button>();
		
		// Attach the click handler to each flipper button
		flipperButtons.add((Button) mGame.findViewById(R.id.button_show_full_mp_list));
		flipperButtons.add((Button) mGame.findViewById(R.id.button_show_recent_opponents));
		flipperButtons.add((Button) mGame.findViewById(R.id.button_show_my_challenges));

		// Each button gets its own handler, but all of them share the same flipper, and the
		// handler tells the buttons apart by view id.
		for (Button b : flipperButtons) {
			b.setOnClickListener(new MenuListClickHandler(mGame, flipper));
		}
		
		ret = updateMyChallengesList();
		updateRecentOpponentsList();

		return ret;
	}
	
	private AsyncTask<Void,Void,JSONArray> updateMyChallengesList() {
		AsyncTask<Void,Void,JSONArray> ret = null;
		
		final ViewFlipper flipper = (ViewFlipper) mGame.findViewById(R.id.menu_flipper);
		
		// Offline, no fetch is made: the flipper jumps to its child at index 2 and the list keeps
		// whatever it held.
		if (!Utils.hasConnectivity(mGame)) {
			flipper.setDisplayedChild(2);
		} else {
			flipper.setAnimateFirstView(false);
			// The list is rebuilt only in the completion callback. A null result leaves the
			// current rows untouched.
			ret = new TaskGetGamesList(mGame, 0, true, new AsyncTaskCompleteListener<JSONArray>() {
				@Override
				public void onComplete(JSONArray result) {
					if (result != null) {
						ArrayList<JSONObject> games = new ArrayList<JSONObject>();
						try {
							// Copies at most the first 10 games, so a result of 25 still yields at
							// most 10 rows. If a JSONException stops the loop, the games copied so
							// far are still shown.
							for (int i = 0; i < result.length() && i < 10; i++) {
								games.add(result.getJSONObject(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						updateMyChallengesList(games);
					}
				}
			}).execute();
		}
		return ret;
	}

	/**
	 * Rebuilds the rows from scratch each time. The jewel is hidden first and shown again only in
	 * the logged-in branch with games.
	 */
	private void updateMyChallengesList(ArrayList<JSONObject> games) {
		// My Challenges
		ArrayList<CustomListItem> items = new ArrayList<CustomListItem>();
		
		FrameLayout jewel = (FrameLayout) mGame.findViewById(R.id.notification_jewel);
		jewel.setVisibility(View.GONE);
		
		TextView jewelLabel = (TextView) mGame.findViewById(R.id.notification_jewel_label);
		Typeface typeface = Typefaces.get(mGame.getApplicationContext(), "fonts/Trebuchet-MS-Bold.ttf");
		jewelLabel.setTypeface(typeface);
		
		if (!mPrefs.userIsLoggedIn()) {
			// user not logged in, show join multiplayer row
			items.add(joinMultiplayerRow());
		} else if (games.size() != 0) {
			// user logged in, has challenges waiting for them
			for (JSONObject game : games) {
				CustomListItem cli = new CustomListItem();
				
				String username = mPrefs.getUsername();
				String userDest = game.optString("ud");
				
				// Ensure that it is our turn
				if (!StringUtils.isEmptyOrNull(userDest) && userDest.toLowerCase().equals(username.toLowerCase())) {
					String userSource = game.optString("us");
					if (!StringUtils.isEmptyOrNull(userSource)) {
						// Ensure that we can display the user's icon
						String rankSource = game.optString("rs");
						if (!StringUtils.isEmptyOrNull(rankSource)) {
							// Integer.valueOf throws NumberFormatException if rs is not numeric.
							int rank = Integer.valueOf(rankSource);
							// The stored JSON is what MyChallengesClickListener later turns into a
							// GameSpec.
							cli.setGameJson(game);
							cli.setImageResource(AwardSystem.getIcon(rank));
							cli.setRank(rank);
							cli.setIconSize(ICON_SIZE);
							cli.setTitle(userSource);
							items.add(cli);
						}
					}
				}
			}
			jewel.setVisibility(View.VISIBLE);
			// The count is the number of rows that passed the checks, not the number fetched. For
			// example, 10 games with 3 addressed to this user show 3. If none pass, the jewel is
			// visible with 0 and the list is empty.
			jewelLabel.setText(String.valueOf(items.size()));
		} else {
			// user logged in, no challenges waiting for them
			items.add(playNowRow());
		}
		
		ListView lv = (ListView) mGame.findViewById(R.id.menu_list_my_challenges);
		// A fresh adapter and listener replace the old ones on every update.
		lv.setAdapter(new CustomAdapter(mGame,	R.layout.row_custom, items));
		lv.setOnItemClickListener(new MyChallengesClickListener(mGame));
	}
	
	private void updateRecentOpponentsList() {
		// Recent Opponents
		ListView lv = (ListView) mGame.findViewById(R.id.menu_list_recent_opponents);
		
		ArrayList<CustomListItem> items = new ArrayList<CustomListItem>();
		if (!mPrefs.userIsLoggedIn()) {
			// User not logged in, show join multiplayer row
			items.add(joinMultiplayerRow());
		} else {
			SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(mGame);
			String username = mPrefs.getUsername();
			// Opponents are read from SQLite per username, so switching accounts shows that
			// account's history.
			ArrayList<Opponent> recentOpponents = sql.getRecentOpponents(username);
			
			if (recentOpponents.size() == 0) {
				// User logged in, but has no recent opponents
				items.add(playNowRow());
			} else {
				// User has recent opponents
				for (Opponent opponent : recentOpponents) {
					CustomListItem cli = new CustomListItem();
					int rank = opponent.getOpponentRank();
					cli.setImageResource(AwardSystem.getIcon(rank));
					cli.setRank(rank);
					cli.setIconSize(ICON_SIZE);
					cli.setTitle(opponent.getOpponentName());
					items.add(cli);
				}
			}
		}
		lv.setAdapter(new CustomAdapter(mGame,	R.layout.row_custom, items));
		lv.setOnItemClickListener(new RecentOpponentsClickListener(mGame));
	}

	public void updateMenuLists() {
		if (mGame != null) {
			updateMyChallengesList();
			updateRecentOpponentsList();
		}
	}
	
	public void clearMenuLists() {
		// An empty list skips the network. A logged-in user gets the Play Now row, and a
		// logged-out user gets the join row.
		updateMyChallengesList(new ArrayList<JSONObject>());
		updateRecentOpponentsList();
	}
	
	// Row that displays "Join Multiplayer ..."
	private CustomListItem joinMultiplayerRow() {
		CustomListItem cli = new CustomListItem();
		cli.setImageResource(R.drawable.star);
		cli.setIconSize(ICON_SIZE);
		cli.setTitle(mGame.getString(R.string.submenu_row_join_multiplayer));
		cli.setTag(TAG_JOIN_MULTIPLAYER);
		return cli;
	}
	
	// Row that displays "Play Now!"
	private CustomListItem playNowRow() {
		CustomListItem cli = new CustomListItem();
		cli.setImageResource(R.drawable.star);
		cli.setIconSize(ICON_SIZE);
		cli.setTitle(mGame.getString(R.string.submenu_row_play_now));
		cli.setTag(TAG_PLAY_NOW);
		return cli;
	}
	
	// MultiPlayer Button Animation methods.

	private Animation inFromRightAnimation() {
		// RELATIVE_TO_PARENT values are fractions of the parent's width: this one slides from one
		// width to the right (+1.0) to 0 over 300 ms, speeding up as it goes.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(300);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		// Pairs with inFromRightAnimation for showNext: the current view leaves toward -1.0, one
		// width to the left.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		outtoLeft.setDuration(300);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation inFromLeftAnimation() {
		// Mirror of inFromRightAnimation, used with outToRightAnimation for showPrevious.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(300);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		outtoRight.setDuration(300);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	private class MenuListClickHandler implements View.OnClickListener {
		private Game mGame;
		private ViewFlipper mFlipper;
		
		public MenuListClickHandler(Game game, ViewFlipper flipper) {
			mGame = game;
			mFlipper = flipper;
		}
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// Opens the full challenge list for a result, under
			// ChallengeListActivity.REQUEST_CHALLENGE_LIST.
			if (viewId == R.id.button_show_full_mp_list) {
				Intent intent = new Intent(mGame, ChallengeListActivity.class);
				mGame.startActivityForResult(intent, ChallengeListActivity.REQUEST_CHALLENGE_LIST);
			} else if (viewId == R.id.button_show_recent_opponents) {
				mFlipper.setInAnimation(inFromRightAnimation());
				mFlipper.setOutAnimation(outToLeftAnimation());
				mFlipper.showNext();
			} else if (viewId == R.id.button_show_my_challenges) {
				mFlipper.setInAnimation(inFromLeftAnimation());
				mFlipper.setOutAnimation(outToRightAnimation());
				mFlipper.showPrevious();
			}
		}
	}
	
	private class GeneralClickListener implements AdapterView.OnItemClickListener {
		protected Game mGame;
		/**
		 * Tells subclasses whether a tagged row, or a click without connectivity, was already acted
		 * on. A row with a null tag sets it false.
		 */
		protected boolean mTagHandled;
		
		public GeneralClickListener(Game game) {
			mGame = game;
			mTagHandled = false;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Offline clicks only show a toast, and the flag is set so that subclasses do nothing.
			if (!Utils.hasConnectivity(mGame)) {
				String msg = mGame.getString(R.string.internet_required);
				Toast.makeText(mGame, msg, Toast.LENGTH_SHORT).show();
				mTagHandled = true;
			} else {
				CustomListItem cli = (CustomListItem)parent.getAdapter().getItem(pos);
				String tag = cli.getTag();
				// A row without a tag is an ordinary challenge or opponent row, left for the
				// subclass to handle.
				if (tag == null) {
					mTagHandled = false;
				} else if (tag.equals(TAG_JOIN_MULTIPLAYER)) {
					mGame.showLogin();
					mTagHandled = true;
				} else if (tag.equals(TAG_PLAY_NOW)) {
					mGame.startRandomGame();
					mTagHandled = true;
				}
			}
		}
	}
	
	private class MyChallengesClickListener extends GeneralClickListener {
		public MyChallengesClickListener(Game game) {
			super(game);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// The base call must run first because it sets mTagHandled, which is read on the next
			// line.
			super.onItemClick(parent, v, pos, id);
			if (!mTagHandled) {
				try {
					CustomListItem cli = (CustomListItem) parent.getAdapter().getItem(pos);
					JSONObject game = cli.getGameJson();
					if (game != null) {
						// The GameSpec constructor can throw JSONException on malformed game JSON,
						// which is caught below.
						GameSpec gameSpec = new GameSpec(game); 
						mGame.startNewGame(gameSpec);
					} else {
						mGame.startNewGame();
					}
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}
	}
	
	private class RecentOpponentsClickListener extends GeneralClickListener {
		public RecentOpponentsClickListener(Game game) {
			super(game);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			super.onItemClick(parent, v, pos, id);
			if (!mTagHandled) {
				CustomListItem cli = (CustomListItem)parent.getAdapter().getItem(pos);
				String opponentName = cli.getTitle();
				int opponentRank = cli.getRank();
				// The GameSpec from the registry is changed in place, with autosend, opponent name
				// and rank, before the game starts.
				GameSpec gameSpec = ObjectRegistry.Instance().getGameSolution(mGame);
				gameSpec.setAutosend(true);
				gameSpec.setOpponentUser(opponentName);
				gameSpec.setOpponentRank(opponentRank);
				mGame.startNewGame(gameSpec);
			}
		}
	} 
}

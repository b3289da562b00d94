/*
 * Sets up three accounts on the test server with one won game, one lost game and one open
 * challenge, all sent and answered through the app's own ChallengeSystem and ConnectionUtils. The
 * tests then read the same history through ChallengeListActivity, the tab host, and
 * ChallengeStatsActivity. In the games list they check each row's text, its summary, rematch and
 * accept. In the stats screen they check the per-opponent totals, the two sort orders, and a game
 * started by tapping an opponent. Several tests end a Game round with TestSupport and read the
 * result back from the server.
 */
package com.melvono.WordTwist.Core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamesListStatsTest {
	/**
	 * Each name ends in a per-run suffix from nanoTime, so every run works with accounts the
	 * server has not seen before.
	 */
	private String mUser, mAmy, mZed;

	/** mUser beats zed, loses to amy, and has amy's challenge open: sent and answered through the app's ConnectionUtils. */
	@Before
	public void setUp() throws Exception {
		TestSupport.serverUp();
		TestSupport.freshRegistry();
		// Trace of setUp: amy and zed sign in first so their accounts exist. The user then
		// challenges zed at 20 and zed answers with 10 (a user win). Amy challenges the user at
		// 30, which stays open. The user challenges amy at 20 and amy answers with 40 (a user
		// loss). Signing in as the user last makes the user the current account for the tests.
		long n = System.nanoTime() % 100000;
		mUser = "uma" + n;
		mAmy = "amy" + n;
		mZed = "zed" + n;
		android.content.Context context = RuntimeEnvironment.getApplication();
		TestSupport.signIn(context, mAmy);
		TestSupport.signIn(context, mZed);
		challenge(context, mUser, mZed, 20);
		respond(context, mZed, 10);
		challenge(context, mAmy, mUser, 30);
		challenge(context, mUser, mAmy, 20);
		respond(context, mAmy, 40);
		TestSupport.signIn(context, mUser);
	}

	/**
	 * Signs in as the sender and creates a challenge on the fixed grid, expecting 510 back from
	 * createChallenge.
	 */
	private static void challenge(android.content.Context context, String from, String to, int score) {
		TestSupport.signIn(context, from);
		GameSummary summary = new GameSummary().setScore(score).setLetters("CATSRENOPILDUMEB".toCharArray())
				.setLocalUser(from).setGameMode(440).setLanguage("EN").setOpponentName(to);
		assertEquals(510, ObjectRegistry.Instance().getChallengeSystem(context).createChallenge(summary));
	}

	/**
	 * Signs in as the responder and answers the first game in its open challenges list. The
	 * expected code depends on the score against the sender's 20: zed's 10 expects 1010, and amy's
	 * 40 expects 1020.
	 */
	private static void respond(android.content.Context context, String user, int score) throws Exception {
		TestSupport.signIn(context, user);
		JSONArray open = ObjectRegistry.Instance().getConnectionUtils(context).getChallenges(true);
		// gi is the game id in each challenge entry, and only the first open game is answered, so
		// each responder must have exactly one game pending.
		GameSummary summary = new GameSummary().setScore(score).setGameId(open.getJSONObject(0).getInt("gi"));
		assertEquals(score > 20 ? 1020 : 1010, ObjectRegistry.Instance().getConnectionUtils(context).sendChallengeResponse(summary));
	}

	/**
	 * Turns each row into "title description", so the whole list can be compared as one string.
	 */
	private static ArrayList<String> rows(ListView list) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CustomListItem item = (CustomListItem) list.getAdapter().getItem(i);
			rows.add(item.getTitle() + " " + item.ItemDescription);
		}
		return rows;
	}

	@Test
	public void gamesListShowsEachGameItsSummaryAndRematch() throws Exception {
		ChallengeListActivity activity = Robolectric.buildActivity(ChallengeListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.challengesGamesList);
		TestSupport.until(() -> list.getAdapter() != null);
		// Rows come in the order amy loss, amy open, zed win, even though the zed game was played
		// first.
		assertEquals("[" + mAmy + " Result: Loss, " + mAmy + " Your turn!, " + mZed + " Result: Win!]", rows(list).toString());

		// Position 2 is the won game against zed, and its summary shows both scores from setUp's
		// trace.
		list.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.challengeGameSummary).getVisibility());
		assertEquals("Result: Win!", ((TextView) activity.findViewById(R.id.challengeResult)).getText().toString());
		assertEquals("Score: 20", ((TextView) activity.findViewById(R.id.challenge_score_you)).getText().toString());
		assertEquals("Score: 10", ((TextView) activity.findViewById(R.id.challenge_score_them)).getText().toString());
		// Rematch ends the activity with RESULT_NEW_CHALLENGE and a GameSpec whose opponent is
		// zed.
		activity.findViewById(R.id.challengeRematch).performClick();
		assertEquals(ChallengeListActivity.RESULT_NEW_CHALLENGE, shadowOf(activity).getResultCode());
		assertEquals(mZed, new GameSpec(shadowOf(activity).getResultIntent().getExtras()).getOpponentUser());
		// Position 1 is amy's open challenge, the only row that shows the accept button.
		list.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonChallengeAccept).getVisibility());

		// With the active-only filter on, only the open challenge is left.
		activity.findViewById(R.id.check_active_games_only).performClick();
		assertEquals("[" + mAmy + " Your turn!]", rows(list).toString());
	}

	/** The games list in the main menu's tabs, with the launcher's Game left behind it. */
	@Test
	public void acceptInTheMainMenuTabsStartsTheGame() throws Exception {
		// The launcher's Game is paused and stopped, so it sits behind the tabs the way it would
		// on a device.
		ActivityController<Game> first = Robolectric.buildActivity(Game.class).setup().pause().stop();
		ChallengeTabHostActivity tabs = Robolectric.buildActivity(ChallengeTabHostActivity.class).setup().get();
		ChallengeListActivity activity = Robolectric.buildActivity(ChallengeListActivity.class).setup().get();
		// With the tab host as parent, the activity starts from accept are recorded on the tab
		// host and read from there.
		shadowOf(activity).setParent(tabs);
		ListView list = activity.findViewById(R.id.challengesGamesList);
		TestSupport.until(() -> list.getAdapter() != null);
		list.performItemClick(null, 1, 1);
		activity.findViewById(R.id.buttonChallengeAccept).performClick();

		// The second Game is built from the intent that accept started, and it must start running
		// at once with its submenu hidden.
		ActivityController<Game> second = Robolectric.buildActivity(Game.class, shadowOf(tabs).getNextStartedActivity()).setup();
		Game game = second.get();
		assertTrue(game.isRunning());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.submenu).getVisibility());
		// The board holds the challenge's grid, the same letters sent in setUp.
		assertEquals("CATSRENOPILDUMEB", new String(((BoardComponent) game.findViewById(R.id.boardMain)).getOneDimOriginalLetterArray()));
		TestSupport.endRound(game);
		TestSupport.continueToSubmenu(game);
		game.findViewById(R.id.submenu_single_player).performClick();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.submenu).getVisibility());

		// Back to the launcher's Game, whose own submenu still starts its rounds
		second.pause().stop().destroy();
		// After the second Game is destroyed, the first is brought back through restart and its
		// own submenu must still start a round.
		first.restart().start().resume().get().findViewById(R.id.submenu_single_player).performClick();
		assertTrue(first.get().isRunning());
		assertEquals(View.INVISIBLE, first.get().findViewById(R.id.submenu).getVisibility());
	}

	@Test
	public void eachTabHasItsOwnTag() {
		// Switching from tab 0 to tab 1 must change the current tag, so the two tabs do not share
		// one tag.
		TabHost host = Robolectric.buildActivity(ChallengeTabHostActivity.class).setup().get().findViewById(android.R.id.tabhost);
		String games = host.getCurrentTabTag();
		// The tag of the first tab is read before switching to tab 1.
		host.setCurrentTab(1);
		assertNotEquals(games, host.getCurrentTabTag());
	}

	/** Signed out, the stats open the login once; back from it without signing in, the old rows are gone. */
	@Test
	public void statsAfterSigningOutOpenTheLoginOnceAndClearTheRows() throws Exception {
		// The controller is kept so that pause and resume can be replayed after the username is
		// cleared.
		ActivityController<ChallengeStatsActivity> controller = Robolectric.buildActivity(ChallengeStatsActivity.class).setup();
		ChallengeStatsActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.challenge_list_stats);
		TestSupport.until(() -> list.getAdapter() != null);
		// An empty username counts as signed out, so the next resume sends the user to the login
		// screen.
		ObjectRegistry.Instance().getPreferenceSystem(activity).setUsername("");
		controller.pause().resume();
		assertEquals(LoginSignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The second resume, still signed out, must not open the login again. It waits until
		// either the rows are cleared or another start shows up, and then checks that no start
		// happened and no rows are left.
		controller.pause().resume();
		TestSupport.until(() -> list.getAdapter() == null || shadowOf(activity).peekNextStartedActivity() != null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, list.getCount());
	}

	@Test
	public void statsSortByNameOrWinsAndATappedOpponentStartsAGame() throws Exception {
		ChallengeStatsActivity activity = Robolectric.buildActivity(ChallengeStatsActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.challenge_list_stats);
		TestSupport.until(() -> list.getAdapter() != null);
		// Default order is by name, with totals from setUp: against amy 0 wins, 1 loss and 1 open;
		// against zed 1 win and no loss.
		assertEquals("[" + mAmy + " Wins: 0 Losses: 1 TBD: 1, " + mZed + " Wins: 1 Losses: 0]", rows(list).toString());

		activity.findViewById(R.id.button_stats_sort).performClick();
		// Item 1 of the sort dialog orders by wins, so zed (1 win) moves ahead of amy (0). The
		// wait covers the list being refilled after the click.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.until(() -> rows(list).get(0).startsWith(mZed));
		assertEquals("[" + mZed + " Wins: 1 Losses: 0, " + mAmy + " Wins: 0 Losses: 1 TBD: 1]", rows(list).toString());

		// Tapping zed opens a dialog whose negative button starts a challenge game. The looper is
		// idled so that start is recorded.
		list.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The test adds the grid to the started intent, so the board letters and the dragged word
		// are known.
		started.putExtra(GameSpec.CHALLENGE_GRID, "CATSRENOPILDUMEB");
		Game game = Robolectric.buildActivity(Game.class, started).setup().get();
		assertTrue(game.isRunning());
		// Dragging cells 0, 1 and 2 of CATSRENOPILDUMEB spells CAT, so the round ends with a
		// nonzero score to send.
		TestSupport.drag((BoardComponent) game.findViewById(R.id.boardMain), 0, 1, 2);
		TestSupport.endRound(game);
		TestSupport.until(() -> game.findViewById(R.id.summaryChallengeStatus).getVisibility() == View.VISIBLE);
		assertEquals(game.getString(R.string.dialog_challenge_successful), ((TextView) game.findViewById(R.id.summaryChallengeStatus)).getText().toString());
		// Signed in as zed, the first open challenge must come from the user, which proves the
		// challenge reached the server.
		TestSupport.signIn(game, mZed);
		assertEquals(mUser, ObjectRegistry.Instance().getConnectionUtils(game).getChallenges(true).getJSONObject(0).getString("us"));
	}
}

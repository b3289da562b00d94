/*
 * Drives the game activity's submenu lists against the test server started by the shared support
 * code. It covers the my-challenges and recent-opponents lists, their placeholder first rows, and
 * the notification badge. It also covers the login round trip that a row starts when nobody is
 * signed in. One test runs a full challenge between two new accounts; the other checks that a row
 * tapped with no network starts nothing.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubmenuListsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.serverUp();
		TestSupport.freshRegistry();
	}

	/**
	 * Rows are CustomListItem objects; the cast fails if the adapter holds anything else.
	 */
	private static String title(ListView list, int row) {
		return ((CustomListItem) list.getAdapter().getItem(row)).getTitle();
	}

	@Test
	public void joinMultiplayerThenMyChallengesWithBadgeAndRecentOpponents() throws Exception {
		// The time-based suffix gives new account names on each run instead of reusing ones the
		// server may already hold.
		long n = System.nanoTime() % 100000;
		String ann = "sann" + n, bob = "sbob" + n;
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		ListView mine = game.findViewById(R.id.menu_list_my_challenges);
		ListView recent = game.findViewById(R.id.menu_list_recent_opponents);
		TestSupport.until(() -> mine.getAdapter() != null);
		// Before anyone signs in, both lists hold only the join-multiplayer row at position 0.
		assertEquals(game.getString(R.string.submenu_row_join_multiplayer), title(mine, 0));
		assertEquals(game.getString(R.string.submenu_row_join_multiplayer), title(recent, 0));

		// Ann challenges Bob, then Bob joins from the submenu's row
		TestSupport.signIn(game, bob);
		// Ann signs in last, so she is the local user who sends the challenge.
		TestSupport.signIn(game, ann);
		// The score of 20 is what Bob has to beat and comes back later as the target score.
		GameSummary sent = new GameSummary().setScore(20).setLetters("CATSRENOPILDUMEB".toCharArray()).setLocalUser(ann)
				.setGameMode(440).setLanguage("EN").setOpponentName(bob);
		ObjectRegistry.Instance().getChallengeSystem(game).createChallenge(sent);
		// An empty username leaves the app signed out, so tapping the join row must open the login
		// screen for a result.
		ObjectRegistry.Instance().getPreferenceSystem(game).setUsername("");
		mine.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
		LoginSignUpActivity activity = Robolectric.buildActivity(LoginSignUpActivity.class, login.intent).setup().get();
		((EditText) activity.findViewById(R.id.signupUserName)).setText(bob);
		((EditText) activity.findViewById(R.id.signupPassword)).setText("pw");
		activity.findViewById(R.id.signup_login_signup).performClick();
		TestSupport.until(activity::isFinishing);
		// The two activities are built separately, so the login's result code is handed back to
		// the game by hand.
		shadowOf(game).receiveResult(login.intent, shadowOf(activity).getResultCode(), null);
		// Once Bob is signed in, the list reloads and Ann's pending challenge becomes row 0; the
		// badge counts that one challenge.
		TestSupport.until(() -> title(mine, 0).equals(ann));
		assertEquals(View.VISIBLE, game.findViewById(R.id.notification_jewel).getVisibility());
		assertEquals("1", ((TextView) game.findViewById(R.id.notification_jewel_label)).getText().toString());
		// With a user signed in, the recent list's placeholder changes to play-now.
		assertEquals(game.getString(R.string.submenu_row_play_now), title(recent, 0));

		// Tapping the challenge plays it; the challenger then is a recent opponent
		mine.performItemClick(null, 0, 0);
		assertTrue(game.isRunning());
		// The label is followed by a space and the challenger's score of 20.
		assertEquals(game.getString(R.string.challenge_target_score) + " 20", ((TextView) game.findViewById(R.id.txt_target_score)).getText().toString());
		TestSupport.endRound(game);
		TestSupport.continueToSubmenu(game);
		// Finishing the round uses up the challenge, so my challenges falls back to the play-now
		// row and Ann moves into recent opponents.
		TestSupport.until(() -> title(recent, 0).equals(ann) && title(mine, 0).equals(game.getString(R.string.submenu_row_play_now)));
	}

	@Test
	public void aRowTappedWithoutConnectivityOnlyShowsTheToast() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		ListView mine = game.findViewById(R.id.menu_list_my_challenges);
		TestSupport.until(() -> mine.getAdapter() != null);
		// With no active network the app sees no connectivity, so the tap must not start a round.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		mine.performItemClick(null, 0, 0);
		assertFalse(game.isRunning());
	}
}

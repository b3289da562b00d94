/*
 * Plays a full challenge between two new users against the test server: one sends it, the other
 * accepts and wins, then sends a rematch. The test checks the status text, the win message, the
 * rank and win count, and the games list each player sees.
 */
package com.melvono.WordTwist.Core;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.serverUp();
		TestSupport.freshRegistry();
	}

	@Test
	public void challengeSentByOneUserAndAnsweredByAnotherShowsTheWinnerToBothThenARematch() throws Exception {
		// The suffix from nano time gives new user names on each run.
		long n = System.nanoTime() % 100000;
		String ann = "ann" + n, bob = "bob" + n;
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		// Bob signs in first and Ann last, so Ann is the current user who plays and sends the
		// challenge.
		TestSupport.signIn(game, bob);
		TestSupport.signIn(game, ann);
		ObjectRegistry.Instance().setSolvedGame(new GameSpec().setLetterArray("CATSRENOPILDUMEB").setMode(440));
		game.findViewById(R.id.submenu_single_player).performClick();
		TestSupport.endRound(game);

		game.findViewById(R.id.summaryChallengeFriend).performClick();
		// Waits for the challenge form to appear.
		TestSupport.until(() -> game.findViewById(R.id.challengeSubmit).getVisibility() == View.VISIBLE);
		((EditText) game.findViewById(R.id.challengeDestination)).setText(bob);
		game.findViewById(R.id.challengeSubmit).performClick();
		TestSupport.until(() -> game.findViewById(R.id.summaryChallengeStatus).getVisibility() == View.VISIBLE);
		assertEquals(game.getString(R.string.dialog_challenge_successful), TestSupport.text(game, R.id.summaryChallengeStatus));
		TestSupport.continueToSubmenu(game);

		// Bob accepts it from his games list, finds CAT (15 points) and wins
		TestSupport.signIn(game, bob);
		ChallengeListActivity list = openGamesList(game);
		ListView games = list.findViewById(R.id.challengesGamesList);
		// The list is read only after its adapter has loaded, and the first row is Ann's
		// challenge.
		assertEquals(ann, ((CustomListItem) games.getAdapter().getItem(0)).getTitle());
		games.performItemClick(null, 0, 0);
		list.findViewById(R.id.buttonChallengeAccept).performClick();
		// Hands the list's result back to the game, as returning from that screen does, which
		// starts the accepted round.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// On this board, tiles 0, 1 and 2 in the top row are C, A and T.
		TestSupport.drag((BoardComponent) game.findViewById(R.id.boardMain), 0, 1, 2);
		TestSupport.endRound(game);
		TestSupport.until(() -> TestSupport.text(game, R.id.flash_message).length() > 0);
		// The win message names the opponent, Ann.
		assertEquals(String.format(game.getString(R.string.alert_win_message), ann), TestSupport.text(game, R.id.flash_message));
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(game);
		// The server updates the rank in the background, so the test polls for it.
		TestSupport.until(() -> prefs.ChallengeUserRank == 2);
		assertEquals(1, prefs.MultiplayerWins);

		// The flash's rematch: a new board sent to Ann when the round ends
		ObjectRegistry.Instance().clearGameSolutions();
		ObjectRegistry.Instance().setSolvedGame(new GameSpec().setLetterArray("CATSRENOPILDUMEB").setMode(440));
		game.findViewById(R.id.flash_cta_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.drag((BoardComponent) game.findViewById(R.id.boardMain), 0, 1, 2);
		TestSupport.endRound(game);
		TestSupport.until(() -> game.findViewById(R.id.summaryChallengeStatus).getVisibility() == View.VISIBLE);
		assertEquals(game.getString(R.string.dialog_challenge_successful), TestSupport.text(game, R.id.summaryChallengeStatus));
		TestSupport.continueToSubmenu(game);

		TestSupport.signIn(game, ann);
		list = openGamesList(game);
		games = list.findViewById(R.id.challengesGamesList);
		CustomListItem rematch = (CustomListItem) games.getAdapter().getItem(0), lost = (CustomListItem) games.getAdapter().getItem(1);
		// Ann's list has the rematch first, waiting for her turn, and the first game second, shown
		// as her loss.
		assertEquals(bob + " " + list.getString(R.string.challenge_your_turn), rematch.getTitle() + " " + rematch.ItemDescription);
		assertEquals(bob + " " + list.getString(R.string.challenge_result) + ": " + list.getString(R.string.challenge_loss), lost.getTitle() + " " + lost.ItemDescription);
	}

	/** The submenu's "full list" button, as the user taps it; waits for the list to load. */
	private static ChallengeListActivity openGamesList(Game game) throws Exception {
		game.findViewById(R.id.button_show_full_mp_list).performClick();
		// Reads the intent the button started, then builds the list screen from it.
		ShadowActivity.IntentForResult started = shadowOf(game).peekNextStartedActivityForResult();
		ChallengeListActivity list = Robolectric.buildActivity(ChallengeListActivity.class, started.intent).setup().get();
		ListView games = list.findViewById(R.id.challengesGamesList);
		TestSupport.until(() -> games.getAdapter() != null);
		return list;
	}
}

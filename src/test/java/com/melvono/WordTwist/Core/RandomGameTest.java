/*
 * Covers random challenges. With two accounts, the first "play now" creates a random game on the
 * fixed grid, and the second player's "play now" gets that same grid and loses with no words. Once
 * none is open, the games list offers to create one. A solo round on a 25-letter grid sets a
 * random-challenge offer, which is shown after a later qualifying round. If the player is not
 * signed in, the challenge is sent only after the login and the return to Game.
 */
package com.melvono.WordTwist.Core;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RandomGameTest {
	/**
	 * The 16-letter grid shared by every round here; the solo test extends it to 25 letters.
	 */
	private static final String LETTERS = "CATSRENOPILDUMEB";

	@Before
	public void setUp() throws Exception {
		TestSupport.serverUp();
		TestSupport.freshRegistry();
	}

	@Test
	public void playNowCreatesARandomGameOn610AndAnotherPlayerTakesIt() throws Exception {
		// Both accounts are signed in once so they exist on the server, with ann last, so ann
		// plays the first round.
		long n = System.nanoTime() % 100000;
		String ann = "rann" + n, bob = "rbob" + n;
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		TestSupport.signIn(game, bob);
		TestSupport.signIn(game, ann);
		ObjectRegistry.Instance().setSolvedGame(new GameSpec().setLetterArray(LETTERS).setMode(440));
		// With no random game open, play now creates one from this round, as the summary's success
		// status below confirms.
		game.findViewById(R.id.menu_play_now).performClick();
		TestSupport.until(game::isRunning);
		// Cells 0, 1 and 2 spell CAT, so ann's round has a score for bob to face.
		TestSupport.drag((BoardComponent) game.findViewById(R.id.boardMain), 0, 1, 2);
		TestSupport.endRound(game);
		TestSupport.until(() -> game.findViewById(R.id.summaryChallengeStatus).getVisibility() == View.VISIBLE);
		assertEquals(game.getString(R.string.dialog_challenge_successful), TestSupport.text(game, R.id.summaryChallengeStatus));
		TestSupport.continueToSubmenu(game);

		// Play now as bob takes ann's open game, so the board must hold ann's grid.
		TestSupport.signIn(game, bob);
		game.findViewById(R.id.menu_play_now).performClick();
		TestSupport.until(game::isRunning);
		assertEquals(LETTERS, new String(((BoardComponent) game.findViewById(R.id.boardMain)).getOneDimOriginalLetterArray()));
		TestSupport.endRound(game);
		// Bob ends the round without a word, so the flash shows the loss message naming ann.
		TestSupport.until(() -> TestSupport.text(game, R.id.flash_message).length() > 0);
		assertEquals(String.format(game.getString(R.string.alert_loss_message), ann), TestSupport.text(game, R.id.flash_message));

		// None open now: the games list's random button offers to create one
		ChallengeListActivity list = Robolectric.buildActivity(ChallengeListActivity.class).setup().get();
		// The random button finds none open and asks to create one. The wait matches the dialog
		// message, since an earlier dialog could still be the latest.
		list.findViewById(R.id.button_challenge_random).performClick();
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& list.getString(R.string.confirm_create_random).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The negative button, in this dialog, sends the activity back with a new challenge aimed
		// at "random".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ChallengeListActivity.RESULT_NEW_CHALLENGE, shadowOf(list).getResultCode());
		assertEquals("random", shadowOf(list).getResultIntent().getStringExtra(GameSpec.CHALLENGE_DESTINATION_USER));
	}

	@Test
	public void soloRoundOffersToSendItAsARandomChallengeAfterLoggingIn() throws Exception {
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		Game game = controller.get();
		// The first solo round on the 25-letter grid must set a random requirement in the
		// registry, which the wait below checks.
		ObjectRegistry.Instance().setSolvedGame(new GameSpec().setLetterArray(LETTERS + "ABCDEFGHI").setMode(550));
		game.findViewById(R.id.submenu_single_player).performClick();
		TestSupport.endRound(game);
		TestSupport.until(() -> ObjectRegistry.Instance().getRandomRequirement() != null);
		TestSupport.continueToSubmenu(game);

		// Continue takes the offer away with the summary; the next qualifying round offers it again
		qualifyingRound(game);
		// After continue, the flash call-to-action must be hidden until another qualifying round
		// ends.
		TestSupport.continueToSubmenu(game);
		TestSupport.until(() -> !game.findViewById(R.id.flash_cta_button).isShown());
		qualifyingRound(game);
		assertEquals(game.getString(R.string.alert_random_message), TestSupport.text(game, R.id.flash_message));
		game.findViewById(R.id.flash_cta_button).performClick();

		// Not signed in: the login screen comes first, and the challenge goes when the game is back
		Intent login = shadowOf(game).getNextStartedActivity();
		// The login intent is captured and the Game is stopped, as it would be while the login
		// screen is in front.
		controller.pause().stop();
		TestSupport.signIn(game, "solo" + System.nanoTime() % 100000);
		// The sign-in happens while Game is stopped, and the pending random challenge is already
		// needed at this point.
		assertNotNull(ObjectRegistry.Instance().getChallengeSystem(game).checkRandomNeeded(0));
		// Finishing the login activity and resuming Game is what sends the pending challenge. Its
		// success status and a raised RandomChallengeCount confirm it.
		Robolectric.buildActivity(LoginSignUpActivity.class, login).setup().get().finish();
		controller.restart().start().resume();
		TestSupport.until(() -> game.findViewById(R.id.summaryChallengeStatus).getVisibility() == View.VISIBLE);
		assertEquals(game.getString(R.string.dialog_challenge_successful), TestSupport.text(game, R.id.summaryChallengeStatus));
		assertTrue(ObjectRegistry.Instance().getPreferenceSystem(game).RandomChallengeCount > 0);
	}

	/**
	 * Clears earlier solutions so the 25-letter grid is the one this round uses. The idle lets the
	 * round start before CAT is dragged, and the round is ended from the test.
	 */
	private static void qualifyingRound(Game game) {
		ObjectRegistry.Instance().clearGameSolutions();
		ObjectRegistry.Instance().setSolvedGame(new GameSpec().setLetterArray(LETTERS + "ABCDEFGHI").setMode(550));
		game.findViewById(R.id.submenu_single_player).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.drag((BoardComponent) game.findViewById(R.id.boardMain), 0, 1, 2);
		TestSupport.endRound(game);
	}
}

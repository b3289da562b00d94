/*
 * Builds one win and one open challenge for bob on the test server, then checks that
 * MainMenuActivity's challenge check shows the open count and stores rank 2. It then opens the
 * rank dialog from a round summary and checks the rank name, the wins and the next rank it shows.
 */
package com.melvono.WordTwist.Core;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RankTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.serverUp();
		TestSupport.freshRegistry();
	}

	/**
	 * Same setup as a sent challenge at score 20, but the result code is not checked here.
	 */
	private static void challenge(Context context, String from, String to) {
		TestSupport.signIn(context, from);
		GameSummary sent = new GameSummary().setScore(20).setLetters("CATSRENOPILDUMEB".toCharArray()).setLocalUser(from)
				.setGameMode(440).setLanguage("EN").setOpponentName(to);
		ObjectRegistry.Instance().getChallengeSystem(context).createChallenge(sent);
	}

	@Test
	public void challengeCheckSetsRankAndWinsShownInTheMainMenuAndTheRankDialog() throws Exception {
		// The nanoTime suffix keeps these accounts apart from those of other runs.
		long n = System.nanoTime() % 100000;
		String ann = "kann" + n, bob = "kbob" + n;
		Context context = RuntimeEnvironment.getApplication();
		// Trace: bob signs in first so he exists. Ann challenges bob, and bob answers 30 against
		// 20 for his one win. Ann's second challenge stays open, and bob is signed in last to run
		// the check.
		TestSupport.signIn(context, bob);
		challenge(context, ann, bob);
		TestSupport.signIn(context, bob);
		ConnectionUtils cu = ObjectRegistry.Instance().getConnectionUtils(context);
		cu.sendChallengeResponse(new GameSummary().setScore(30).setGameId(cu.getChallenges(true).getJSONObject(0).getInt("gi")));
		challenge(context, ann, bob);
		TestSupport.signIn(context, bob);

		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Button multiplayer = menu.findViewById(R.id.menuMultiplayer);
		// The multiplayer button text gains " (1)" for bob's one open game once the background
		// check is done.
		TestSupport.until(() -> multiplayer.getText().toString().equals(menu.getString(R.string.menuMultiplayer) + " (1)"));
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(context);
		// After one win the check stores rank 2 in the preferences.
		assertEquals(2, prefs.ChallengeUserRank);

		Game game = Robolectric.buildActivity(Game.class).setup().get();
		game.findViewById(R.id.submenu_single_player).performClick();
		TestSupport.endRound(game);
		// The star on the summary opens the profile dialog, which must contain the rank 2 name,
		// the win count 1 and a next rank of 3.
		game.findViewById(R.id.summaryStar).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String profile = ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
		assertTrue(profile, profile.contains(AwardSystem.getRankName(2)));
		assertTrue(profile, profile.contains(game.getString(R.string.challenge_multiplayer_wins) + " 1"));
		assertTrue(profile, profile.contains(game.getString(R.string.challenge_next_rank) + " 3"));
	}
}

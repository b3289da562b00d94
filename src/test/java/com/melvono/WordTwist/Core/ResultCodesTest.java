/*
 * Checks how the client reads each server result code. It covers the account codes for
 * authenticate and create, unknown-user and bad-password replies to a challenge, and the loss, tie
 * and win codes of a challenge response shown as flash messages. It also covers an error code in
 * the games list that leads to login, and the counts in the notification packet. Each test gets
 * two accounts named per run, and most switch between them with TestSupport.signIn.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How the client reads each result code of the server (the stand-in answering for real). */
@RunWith(RobolectricTestRunner.class)
public class ResultCodesTest {
	/**
	 * The nanoTime suffix set in setUp gives each test two accounts not yet on the server.
	 */
	private String mAnn, mBob;

	@Before
	public void setUp() throws Exception {
		TestSupport.serverUp();
		TestSupport.freshRegistry();
		long n = System.nanoTime() % 100000;
		mAnn = "cann" + n;
		mBob = "cbob" + n;
	}

	@Test
	public void accountCodes10And20And140And160() {
		// Trace: the user does not exist yet, so authenticate fails and a create with the flag off
		// returns USER_DNE. The first create with the flag on makes the account, and the second
		// one authenticates. The same call with the wrong hash reports a wrong password.
		ConnectionUtils cu = ObjectRegistry.Instance().getConnectionUtils(RuntimeEnvironment.getApplication());
		String right = StringUtils.encodePassword("pw"), wrong = StringUtils.encodePassword("px");
		assertFalse(cu.AuthenticateUser(mAnn, right, 3));
		assertEquals(ConnectionUtils.RESULT_USER_DNE, cu.AuthenticateCreate(mAnn, right, 3, false));
		assertEquals(ConnectionUtils.RESULT_USER_CREATED, cu.AuthenticateCreate(mAnn, right, 3, true));
		assertEquals(ConnectionUtils.RESULT_AUTHENTICATED, cu.AuthenticateCreate(mAnn, right, 3, true));
		assertEquals(ConnectionUtils.RESULT_INCORRECT_PASSWORD, cu.AuthenticateCreate(mAnn, wrong, 3, true));
		assertTrue(cu.AuthenticateUser(mAnn, right, 3));
		assertFalse(cu.AuthenticateUser(mAnn, wrong, 3));
	}

	@Test
	public void challengeCodes160And120ShowUnknownUser() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		TestSupport.signIn(game, mAnn);
		game.findViewById(R.id.submenu_single_player).performClick();
		TestSupport.endRound(game);
		// submitChallenge returns false at once for abc and shows the invalid-username toast
		// without waiting.
		assertFalse(game.submitChallenge("abc"));
		assertEquals(game.getString(R.string.challenge_invalid_username), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// mBob has never signed in, so the server does not know him and the client shows unknown
		// user.
		game.submitChallenge(mBob);
		TestSupport.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(game.getString(R.string.dialog_unknown_user), ShadowToast.getTextOfLatestToast());

		TestSupport.signIn(game, mBob);
		// A wrong stored password also ends with the unknown-user toast.
		ObjectRegistry.Instance().getPreferenceSystem(game).setPassword("wrong");
		ShadowToast.reset();
		game.submitChallenge(mAnn);
		TestSupport.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(game.getString(R.string.dialog_unknown_user), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void responseCodes1010And1030And1020FlashLossTieWin() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		TestSupport.signIn(game, mBob);
		game.findViewById(R.id.submenu_single_player).performClick();
		TestSupport.endRound(game);
		// Ann sends 20 each time, and bob answers 10, 20 and 30, so the codes run loss, tie and
		// win and line up with the three messages.
		int[] codes = { 1010, 1030, 1020 };
		int[] messages = { R.string.alert_loss_message, R.string.alert_tie_message, R.string.alert_win_message };
		for (int i = 0; i < 3; i++) {
			TestSupport.signIn(game, mAnn);
			GameSummary sent = new GameSummary().setScore(20).setLetters("CATSRENOPILDUMEB".toCharArray()).setLocalUser(mAnn)
					.setGameMode(440).setLanguage("EN").setOpponentName(mBob);
			assertEquals(ConnectionUtils.RESULT_CHALLENGE_SUCCESS, ObjectRegistry.Instance().getChallengeSystem(game).createChallenge(sent));
			TestSupport.signIn(game, mBob);
			int id = ObjectRegistry.Instance().getConnectionUtils(game).getChallenges(true).getJSONObject(0).getInt("gi");
			// The answer goes through TaskSubmitChallengeResponse, so the flash is checked by
			// polling rather than at once.
			GameSummary answer = new GameSummary().setGameId(id).setScore(10 + 10 * i).setOpponentName(mAnn);
			new TaskSubmitChallengeResponse(game, game).execute(answer);
			String expected = String.format(game.getString(messages[i]), mAnn);
			TestSupport.until(() -> game.findViewById(R.id.flash_message) != null
					&& expected.equals(((TextView) game.findViewById(R.id.flash_message)).getText().toString()));
			// The closed game's gs is turned back into a code as 1000 + 10 × gs. For example, gs 1
			// gives 1010 for the first pass.
			assertEquals(codes[i], 1000 + 10 * ObjectRegistry.Instance().getConnectionUtils(game).getChallenges(false).getJSONObject(0).getInt("gs"));
		}
	}

	@Test
	public void anAuthErrorCodeInTheGamesListOpensTheLogin() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestSupport.signIn(context, mAnn);
		ObjectRegistry.Instance().getPreferenceSystem(context).setPassword("wrong");
		// With a wrong password, getChallenges returns an entry whose code field is 140 instead of
		// a games list.
		JSONArray reply = ObjectRegistry.Instance().getChallengeSystem(context).getChallenges(false);
		assertEquals("140", reply.getJSONObject(0).getString("code"));

		ChallengeListActivity list = Robolectric.buildActivity(ChallengeListActivity.class).setup().get();
		// The same reply on the games list makes it open LoginSignUpActivity; the start is polled
		// for since the list loads later.
		TestSupport.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(LoginSignUpActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void challengeCheckGivesActiveGamesRankAndWins() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestSupport.signIn(context, mBob);
		TestSupport.signIn(context, mAnn);
		GameSummary sent = new GameSummary().setScore(20).setLetters("CATSRENOPILDUMEB".toCharArray()).setLocalUser(mAnn)
				.setGameMode(440).setLanguage("EN").setOpponentName(mBob);
		ObjectRegistry.Instance().getChallengeSystem(context).createChallenge(sent);
		TestSupport.signIn(context, mBob);
		// Bob has one open game, rank 1 and no wins, and his next rank is also 1.
		ChallengePacket packet = ObjectRegistry.Instance().getChallengeSystem(context).getNotificationPacket();
		assertEquals(1, packet.getActive());
		assertNotNull(packet.getLastChallenge());
		assertEquals(1, packet.getUserRank());
		assertEquals(0, packet.getMultiplayerWins());
		assertEquals(1, packet.getNextRank());
	}
}

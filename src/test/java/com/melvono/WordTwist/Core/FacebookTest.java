/*
 * Covers the Facebook connect path as the Game activity drives it. A successful connect fills the
 * preferences and a tbl_user_facebook row and then opens FBFriendsActivity. A profile without an
 * id leaves no connection, and the data layer falls back to its defaults for fields it lacks. The
 * friends list puts players ahead of people to invite, and the summary's share button gets publish
 * permission before it posts the edited message. Each test clears the SDK's active Session and
 * builds a new Game, and one test swaps the profile data through the facebook.data system property
 * while it runs.
 */
package com.melvono.WordTwist.Core;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook through its stand-in (stubs/facebook.json): connecting, the friends list, the wall post. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * A Game rebuilt in setUp for every test, so no test sees views or state from another.
	 */
	private Game mGame;

	@Before
	public void setUp() throws Exception {
		TestSupport.serverUp();
		TestSupport.freshRegistry();
		// Clears any Session left by an earlier test, so the connect flow in this test starts from
		// no login.
		Session.setActiveSession(null);
		mGame = Robolectric.buildActivity(Game.class).setup().get();
	}

	/**
	 * Starts the connect flow from the submenu and returns the shared preferences once the flow
	 * has stored a username. The username is only filled in when the background work is done, so
	 * callers can read the connection fields straight after this returns.
	 */
	private PreferenceSystem findAFriend() throws Exception {
		mGame.findViewById(R.id.submenu_find_a_friend).performClick();
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mGame);
		TestSupport.until(() -> prefs.getUsername().length() > 0);
		return prefs;
	}

	@Test
	public void connectReachesServerAndLocalTable() throws Exception {
		PreferenceSystem prefs = findAFriend();
		assertTrue(prefs.FBConnected);
		assertEquals("Pat Sample", prefs.getFBConnectName());
		// The row is looked up by the profile's Facebook id, and its user_name_wt column must
		// match the username the connect flow saved.
		Cursor row = mGame.openOrCreateDatabase("sqliteWordTwist.db", 0, null)
				.rawQuery("SELECT name, email, user_name_wt FROM tbl_user_facebook WHERE id = ?", new String[] { "100001" });
		assertTrue(row.moveToFirst());
		assertEquals("Pat Sample", row.getString(0));
		assertEquals("pat.sample@example.com", row.getString(1));
		assertEquals(prefs.getUsername(), row.getString(2));
		// A successful connect also launches the friends screen, which is read here as the next
		// started activity.
		assertEquals(FBFriendsActivity.class.getName(), shadowOf(mGame).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedRequestsLeaveNoConnection() throws Exception {
		// A profile without an id gets no player from the server, and the file holds no friends
		File data = File.createTempFile("facebook", ".json");
		Files.write(data.toPath(), "{\"me\": {\"name\": \"Pat Sample\"}}".getBytes("UTF-8"));
		System.setProperty("facebook.data", data.getPath());
		try {
			mGame.findViewById(R.id.submenu_find_a_friend).performClick();
			// The alert dialog is the only sign that the failed flow has finished, so the
			// assertions wait for it.
			TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mGame);
			assertFalse(prefs.FBConnected);
			// An empty password shows that no account was created for this profile.
			assertEquals("", prefs.getPassword());
			// The friends screen is started from the recorded intent and the looper is idled, so
			// its start on the empty data also runs within the test.
			Robolectric.buildActivity(FBFriendsActivity.class, shadowOf(mGame).getNextStartedActivity()).setup();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Cleared in finally so later tests read the default profile data even when an
			// assertion fails.
			System.clearProperty("facebook.data");
		}
	}

	@Test
	public void localTableWithoutIdOrBirthday() throws Exception {
		FBDataAccessLayer dal = ObjectRegistry.Instance().getSQLiteManager(mGame).getmFBDataAccessLayer();
		HashMap<String, String> pat = new HashMap<String, String>();
		// A map with no id is rejected with -1, and no row is written.
		assertEquals(-1, dal.insertFbBasicUserData("Pat", pat));
		pat.put("id", "100001");
		pat.put("gender", "male");
		dal.insertFbBasicUserData("Pat", pat);
		// The stored row has a gender but no birthday. getAge and getBirthday therefore return the
		// defaults passed in (35, epoch), while getGender returns the stored male instead of the
		// female default.
		assertEquals(35, dal.getAge(35));
		assertEquals(new Date(0), dal.getBirthday(new Date(0)));
		assertEquals(FBDataAccessLayer.GENDER_MALE, dal.getGender(FBDataAccessLayer.GENDER_FEMALE));
	}

	@Test
	public void friendsSplitIntoPlayersAndOthers() throws Exception {
		findAFriend();
		HashMap<String, String> alex = new HashMap<String, String>();
		alex.put("id", "100002");
		alex.put("first_name", "Alex");
		// Registers a second account under the friend id 100002, so one friend counts as an
		// existing player.
		new FBConnectionUtils(mGame).uploadUserData(alex, "", "alex");
		FBFriendsActivity friends = Robolectric.buildActivity(FBFriendsActivity.class, shadowOf(mGame).getNextStartedActivity()).setup().get();
		TestSupport.until(() -> ((ListView) friends.findViewById(R.id.fb_friends_list)).getAdapter() != null);
		// The rows are read after the header click, and the five-row count below is the layout
		// seen at that point.
		friends.findViewById(R.id.fb_friends_header).performClick();
		ListAdapter rows = ((ListView) friends.findViewById(R.id.fb_friends_list)).getAdapter();
		// Five rows: the existing-friends header, the one player (100002), the invite header, then
		// the two non-players in name order, with no username on the last.
		assertEquals(5, rows.getCount());
		assertEquals(mGame.getString(R.string.fb_existing_friends), ((Friend) rows.getItem(0)).getName());
		assertEquals("100002", ((Friend) rows.getItem(1)).getFacebookId());
		assertTrue(((Friend) rows.getItem(1)).getUserName() != null);
		assertEquals(mGame.getString(R.string.fb_invite_friends), ((Friend) rows.getItem(2)).getName());
		assertEquals("Jo Park", ((Friend) rows.getItem(3)).getName());
		assertEquals("Sam Lee", ((Friend) rows.getItem(4)).getName());
		assertNull(((Friend) rows.getItem(4)).getUserName());
	}

	@Test
	public void wallPostFromSummary() throws Exception {
		ObjectRegistry.Instance().setSolvedGame(new GameSpec().setLetterArray("CATSRENOPILDUMEB").setMode(440));
		mGame.findViewById(R.id.submenu_single_player).performClick();
		TestSupport.endRound(mGame);
		// The first share click only asks for publish_actions. The wait holds until the Session
		// has it, and then the second click opens the message dialog.
		mGame.findViewById(R.id.game_summary_fb_share).performClick();
		TestSupport.until(() -> Session.getActiveSession().getPermissions().contains("publish_actions"));
		mGame.findViewById(R.id.game_summary_fb_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText message = dialog.findViewById(R.id.dialog_edit_text);
		message.setText("My own words");
		// Request.POSTED is a static list that other tests also add to, so its size is noted first
		// and the new post is read at that index.
		int posted = Request.POSTED.size();
		dialog.findViewById(R.id.dialog_button_positive).performClick();
		TestSupport.until(() -> Request.POSTED.size() > posted);
		assertEquals("My own words", Request.POSTED.get(posted).getString("message"));
		TestSupport.until(() -> mGame.getString(R.string.fb_toast_post_to_wall_success).equals(ShadowToast.getTextOfLatestToast()));

		// The next round's post starts again from that round's own message
		TestSupport.continueToSubmenu(mGame);
		ObjectRegistry.Instance().setSolvedGame(new GameSpec().setLetterArray("CATSRENOPILDUMEB").setMode(440));
		mGame.findViewById(R.id.submenu_single_player).performClick();
		TestSupport.endRound(mGame);
		mGame.findViewById(R.id.game_summary_fb_share).performClick();
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertNotEquals("My own words", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_text)).getText().toString());
	}
}

/*
 * Opens the screens around a round under Robolectric the way the app reaches them, clicking the
 * view that starts each activity and building the started activity from its intent. Tests share
 * the default SharedPreferences, the ObjectRegistry reset in setUp and accounts on an HTTP game
 * server reached through server(). signUp and challenge derive new account names from
 * System.nanoTime so tests need not clear the server. Background work such as login, sync and the
 * push service is awaited with TestSupport.until, and the main looper is idled where dialogs and
 * lists must be laid out before they are read.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.melvono.WordTwistLite.GCMIntentService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens around the round (issue 8), opened and used from where the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Context mApp;
	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		// TestSupport.serverUp runs first because several tests sign up, challenge or sync against
		// the server.
		TestSupport.serverUp();
		TestSupport.freshRegistry();
		mApp = RuntimeEnvironment.getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
	}

	/** Clicks the view and opens the activity that the click starts. */
	private static Activity open(Activity from, int viewId) throws Exception {
		// The click only records an intent; this reads it and builds that activity with the same
		// intent, running setup() on it.
		from.findViewById(viewId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// CustomListItem rows read as title, space, description; other items use toString,
			// which for these preferences gives title and summary, as in Vibrate Vibrate on a
			// wrong word.
			rows.add(item instanceof CustomListItem ? ((CustomListItem) item).getTitle() + " " + ((CustomListItem) item).ItemDescription : item.toString());
		}
		return rows;
	}

	/** Clicks the preference row with this title. */
	private static void clickPreference(PreferenceActivity options, String title) {
		// Idling first lets the list fill; the first row starting with title wins, and a title
		// that matches no row clicks nothing.
		ShadowLooper.idleMainLooper();
		List<String> rows = rows(options.getListView());
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(title)) {
				options.getListView().performItemClick(null, i, i);
				return;
			}
	}

	/** The row of the list dialog that is showing. */
	private static View dialogRow(int row) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Idled after fetching the list so its rows are laid out; getChildAt only counts rows that
		// exist as views.
		ShadowLooper.idleMainLooper();
		return list.getChildAt(row);
	}

	/** Picks row `row` of the list preference dialog that is showing. */
	private static void choose(int row) {
		// The click goes through the row's parent list, with the row index as both position and
		// id, then idles so the change settles.
		View view = dialogRow(row);
		((ListView) view.getParent()).performItemClick(view, row, row);
		ShadowLooper.idleMainLooper();
	}

	private static String signUp() throws Exception {
		return signUp(null);
	}

	/** Signs up a new player through the login screen (opened with this intent), which then leaves. */
	private static String signUp(Intent login) throws Exception {
		// The name is sc plus up to five digits of nanoTime mod 100000, for example a nanoTime
		// ending in 1234567 gives sc34567.
		String user = "sc" + (System.nanoTime() % 100000);
		ActivityController<LoginSignUpActivity> c = Robolectric.buildActivity(LoginSignUpActivity.class, login).setup();
		((EditText) c.get().findViewById(R.id.signupUserName)).setText(user);
		((EditText) c.get().findViewById(R.id.signupPassword)).setText("secret");
		// Waiting for isFinishing covers the sign-up round trip; the controller is then taken down
		// so the login activity does not linger.
		c.get().findViewById(R.id.signup_login_signup).performClick();
		TestSupport.until(c.get()::isFinishing);
		c.pause().stop().destroy();
		return user;
	}

	private static String server(String path) throws Exception {
		// Reads the whole reply body of a GET on path.
		try (InputStream in = new URL("http://localhost:8787/" + path).openStream()) {
			return new String(in.readAllBytes());
		}
	}

	/** Another player, on the stand-in server, challenges the user. */
	private static void challenge(String user) throws Exception {
		String other = "op" + (System.nanoTime() % 100000);
		server("create_user?c=true&p=x&u=" + other);
		// The JSON carries user's name and travels URL-safe Base64 encoded in the c parameter; the
		// test expects the server to answer 510.
		String game = "{\"la\":\"ABCDEFGHIJKLMNOP\",\"gm\":440,\"ln\":\"en\",\"sc\":5,\"ws\":1,\"ud\":\"" + user + "\"}";
		assertEquals("510", server("challenge?u=" + other + "&p=x&c=" + Base64.getUrlEncoder().encodeToString(game.getBytes())));
	}

	/** Runs the app's push service on the intent, as the system would, until it stops itself. */
	private static void runPushService(Intent intent) throws Exception {
		// startCommand uses flags 0 and start id 1; the wait ends once the service has called
		// stopSelf.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		TestSupport.until(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void trophyCaseAndSettingsOpenFromTheSubmenu() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		ListView awards = (ListView) open(game, R.id.submenu_trophy_case).findViewById(R.id.awardsList);
		// A fresh profile shows Level 1 with 0 points, the Novice rank and a high score of 0.
		assertEquals(Arrays.asList("Level 1 0 experience points", "New Rank Novice", "High Score: 0 "), rows(awards));

		PreferenceActivity options = (PreferenceActivity) open(game, R.id.submenu_settings);
		// Category headers show as bare titles; the rest show title and current summary, here the
		// defaults while signed out.
		assertEquals(Arrays.asList("Game", "Game Mode", "Sounds", "Vibrate Vibrate on a wrong word",
				"Tilt to rotate Tilt the phone to turn the board", "Animations", "Notifications",
				"Notification frequency Notify me right away", "Notification style Sound", "Account",
				"Sign out Not signed in", "Facebook Not connected to Facebook", "Rate this game"), rows(options.getListView()));
	}

	@Test
	public void gameModeListKeepsLockedModesBehindThePromo() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		PreferenceActivity options = (PreferenceActivity) open(game, R.id.submenu_settings);
		clickPreference(options, "Game Mode");
		// Row 4 is locked in this version: tapping it opens the promo and leaves the stored mode
		// unchanged.
		dialogRow(4).performClick();
		assertEquals(FullVersionPromo.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		assertEquals("fourChallenge", mPrefs.getString(PreferenceSystem.PREF_GAME_MODE, "fourChallenge"));

		// Each choice, by its row or its radio button, stores its mode once; the next round comes in it
		List<String> stored = new ArrayList<String>();
		// The listener records the value stored under each changed key, so one entry per stored
		// choice.
		SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> stored.add(prefs.getString(key, ""));
		mPrefs.registerOnSharedPreferenceChangeListener(listener);
		clickPreference(options, "Game Mode");
		// Available rows are drawn black, locked ones light grey.
		assertEquals(Color.BLACK, ((TextView) dialogRow(0).findViewById(R.id.custom_list_view_row_text_view)).getCurrentTextColor());
		assertEquals(Color.LTGRAY, ((TextView) dialogRow(4).findViewById(R.id.custom_list_view_row_text_view)).getCurrentTextColor());
		dialogRow(0).performClick();
		clickPreference(options, "Game Mode");
		dialogRow(1).findViewById(1).performClick();
		clickPreference(options, "Game Mode");
		dialogRow(0).findViewById(0).performClick();
		// Three choices give exactly three writes, in order, and none of them opened the promo.
		assertEquals(Arrays.asList("quickMini", "fourChallenge", "quickMini"), stored);
		assertNull(shadowOf(options).getNextStartedActivity());
		options.finish();
		// With settings closed, the next single-player round comes in quickMini: a length-3 letter
		// array and 0:59 after 100 ms.
		game.findViewById(R.id.submenu_single_player).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(3, ((BoardComponent) game.findViewById(R.id.boardMain)).getLetterArray().length);
		assertEquals("0:59", TestSupport.text(game, R.id.txt_time));
	}

	@Test
	public void notificationSummariesFollowTheChoice() throws Exception {
		PreferenceActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		clickPreference(options, "Notification frequency");
		// Entries are picked by row index: frequency row 2 and style row 3 give the summaries
		// checked below.
		choose(2);
		clickPreference(options, "Notification style");
		choose(3);
		assertTrue(rows(options.getListView()).containsAll(Arrays.asList("Notification frequency At most one notification every 30 minutes",
				"Notification style Sound and vibrate")));

		clickPreference(options, "Notification frequency");
		// Row 0 turns notifications off; the style preference is then disabled and its row has no
		// summary.
		choose(0);
		assertTrue(rows(options.getListView()).containsAll(Arrays.asList("Notification frequency Notifications are off", "Notification style")));
		assertFalse(options.findPreference(PreferenceSystem.PREF_NOTIFICATION_STYLE).isEnabled());
	}

	/** Tilts the phone to the side, as the sensor and the round's timer pass it on; true when the board turned. */
	private static boolean tilt(Game game) {
		BoardComponent board = (BoardComponent) game.findViewById(R.id.boardMain);
		Tile tile = (Tile) board.getChildAt(0);
		int x = tile.getPosX(), y = tile.getPosY();
		// 9.8 along x is Earth's gravity on the device's side axis, what the accelerometer reports
		// for a phone held on its side.
		board.setOrientation(9.8f, 0, 0);
		board.updateOrientation();
		return tile.getPosX() != x || tile.getPosY() != y;
	}

	@Test
	public void tiltSwitchedOffInSettingsIsHonouredByTheNextRound() throws Exception {
		ActivityController<Game> c = Robolectric.buildActivity(Game.class).setup();
		Game game = c.get();
		game.findViewById(R.id.submenu_single_player).performClick();
		// Tilt is on by default, so the first round turns.
		assertTrue(tilt(game));

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PreferenceActivity options = (PreferenceActivity) open(game, R.id.submenu_settings);
		// The game is paused and stopped while settings show, then restarted below, as when the
		// user returns to it.
		c.pause().stop();
		// Clicking the tilt row toggles it off.
		clickPreference(options, "Tilt to rotate");
		options.finish();
		c.restart().start().resume();
		game.findViewById(R.id.submenu_single_player).performClick();
		assertFalse(tilt(game));
	}

	@Test
	public void signOutResetsTheAccountAndTellsTheGame() throws Exception {
		String user = signUp();
		ActivityController<Game> c = Robolectric.buildActivity(Game.class).setup();
		Game game = c.get();
		// Game starts the push service on launch; running it registers this device on the server.
		runPushService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(GCMRegistrar.isRegisteredOnServer(mApp));
		// 1200 points are added so the reset to 0 on sign-out can be seen.
		ObjectRegistry.Instance().getAwardSystem(game).incrPoints(1200);
		PreferenceActivity options = (PreferenceActivity) open(game, R.id.submenu_settings);
		// The summary has two spaces after as.
		assertTrue(rows(options.getListView()).contains("Sign out Signed in as  " + user));

		clickPreference(options, "Sign out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends when settings set RESULT_USER_SIGNED_OUT as their result.
		TestSupport.until(() -> shadowOf(options).getResultCode() == OptionsActivity.RESULT_USER_SIGNED_OUT);
		assertEquals("You have been signed out.", ShadowToast.getTextOfLatestToast());
		assertEquals("", mPrefs.getString(PreferenceSystem.PREF_USERNAME, null));
		assertEquals(0, ObjectRegistry.Instance().getAwardSystem(game).getPoints());
		assertFalse(options.findPreference("prefSignOut").isEnabled());
		// Sign-out starts the push service again; this run clears the registration id and the
		// server registration.
		runPushService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals("", GCMRegistrar.getRegistrationId(mApp));
		assertFalse(GCMRegistrar.isRegisteredOnServer(mApp));
	}

	/** Connected through the old API (the login screen's Facebook button, as the games list's "Connect Now"). */
	@Test
	public void facebookDisconnectInSettings() throws Exception {
		// No Facebook session carries over from another test, so the login button goes through the
		// connect flow.
		Session.setActiveSession(null);
		LoginSignUpActivity login = Robolectric.buildActivity(LoginSignUpActivity.class).setup().get();
		login.findViewById(R.id.signup_fb_connect).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.until(login::isFinishing);
		PreferenceActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// Once connected, the summary names the linked account.
		assertTrue(rows(options.getListView()).contains("Facebook Connected as  Pat Sample"));

		clickPreference(options, "Facebook");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Disconnected from Facebook.", ShadowToast.getTextOfLatestToast());
		// The default true makes the check fail unless false was written.
		assertFalse(mPrefs.getBoolean(PreferenceSystem.PREF_FACEBOOK_CONNECTED, true));
		assertNull(Session.getActiveSession());
		assertFalse(options.findPreference("prefFacebookConnected").isEnabled());
	}

	@Test
	public void facebookSignInAfterSigningOutIsTheLinkedPlayerAgain() throws Exception {
		String user = signUp();
		Session.setActiveSession(null);
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		game.findViewById(R.id.submenu_find_a_friend).performClick();
		PreferenceActivity options = (PreferenceActivity) open(game, R.id.submenu_settings);
		clickPreference(options, "Sign out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.until(() -> shadowOf(options).getResultCode() == OptionsActivity.RESULT_USER_SIGNED_OUT);

		// After sign-out, find-a-friend signs in again; the wait ends once the stored username is
		// the player signed up above and the stored password is the encoded literal.
		game.findViewById(R.id.submenu_find_a_friend).performClick();
		TestSupport.until(() -> user.equals(mPrefs.getString(PreferenceSystem.PREF_USERNAME, ""))
				&& StringUtils.encodePassword("pat.sample@example.com").equals(mPrefs.getString(PreferenceSystem.PREF_PASSWORD, "")));
		// Empties the queue of started activities so the last check sees only what the challenge
		// list starts.
		while (shadowOf(game).getNextStartedActivity() != null)
			;
		ChallengeListActivity list = Robolectric.buildActivity(ChallengeListActivity.class).setup().get();
		TestSupport.until(() -> ((ListView) list.findViewById(R.id.challengesGamesList)).getAdapter() != null);
		// The challenge list loads its games and starts nothing, such as a login screen.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void awardsSyncAfterSigningInUploadsDownloadsAndRefreshes() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		ArrayList<String> words = new ArrayList<String>(Arrays.asList("STRING", "RING"));
		// Two 600-point games with every word found, the 6-letter STRING among them, give 1,200
		// points, level 2 and each award twice.
		for (int i = 0; i < 2; i++)
			ObjectRegistry.Instance().getAwardSystem(game).getAwards(new GameSummary().setFoundWords(words).setAllWords(words).setGameMode(440).setScore(600));
		Activity awards = open(game, R.id.submenu_trophy_case);
		List<String> earned = Arrays.asList("Level 2 1,200 experience points", "New Rank Novice", "High Score: 600 ", "6-letter word x2",
				"100%-completed x2", "500+ point game x2");
		assertEquals(earned, rows((ListView) awards.findViewById(R.id.awardsList)));

		awards.findViewById(R.id.button_sync_awards).performClick();
		// Syncing while signed out shows the multiplayer-required toast and starts the login for a
		// result.
		assertEquals(mApp.getString(R.string.dialog_sync_multiplayer_req), ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(awards).getNextStartedActivityForResult().intent;
		// That login intent is used to sign up, and its result is handed back to the awards screen
		// by hand.
		String user = signUp(login);
		shadowOf(awards).receiveResult(login, LoginSignUpActivity.RESULT_USER_AUTHENTICATED, null);
		String otherDevice = "[{\"t\":2050,\"q\":1,\"d\":\"2020-01-02 03:04\",\"i\":900,\"v\":0}]";
		// Another device's award list is uploaded to the same account, with
		// StringUtils.hashAwardArray of the same JSON as h.
		server("sync_awards?u=" + user + "&p=" + StringUtils.encodePassword("secret") + "&aa=" + Base64.getUrlEncoder().encodeToString(otherDevice.getBytes())
				+ "&h=" + StringUtils.hashAwardArray(otherDevice));

		awards.findViewById(R.id.button_sync_awards).performClick();
		// Sync runs in the background; the flash message appearing marks its end.
		TestSupport.until(() -> ((ViewGroup) awards.findViewById(R.id.flash_container)).getChildCount() > 0);
		assertEquals("Your awards are synced.", ((TextView) awards.findViewById(R.id.flash_message)).getText().toString());
		List<String> synced = new ArrayList<String>(earned);
		// The downloaded award shows as a new row at index 4, after the 6-letter row.
		synced.add(4, "50%-completed x1");
		assertEquals(synced, rows((ListView) awards.findViewById(R.id.awardsList)));
		// The server then holds 9 awards and nothing is left queued locally for sync.
		assertEquals(9, new org.json.JSONArray(server("download_awards?u=" + user)).length());
		assertTrue(ObjectRegistry.Instance().getSQLiteManager(game).getAwardsToSync().isEmpty());
	}

	@Test
	public void awardsSyncRefusedForLoginSaysSoAndOpensTheLogin() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		TestSupport.signIn(game, "aw" + System.nanoTime() % 100000);
		// Changing only the local password makes the server refuse the sync for login.
		ObjectRegistry.Instance().getPreferenceSystem(game).setPassword("changed elsewhere");
		ArrayList<String> words = new ArrayList<String>(Arrays.asList("STRINGS", "RING"));
		ObjectRegistry.Instance().getAwardSystem(game).getAwards(new GameSummary().setFoundWords(words).setAllWords(words).setGameMode(440).setScore(600));
		Activity awards = open(game, R.id.submenu_trophy_case);
		// STRINGS has 7 letters, so the 7-letter award gives the sync something to send.
		assertTrue(rows((ListView) awards.findViewById(R.id.awardsList)).contains("7-letter word x1"));

		awards.findViewById(R.id.button_sync_awards).performClick();
		// The toast is posted before the sync thread starts the login: wait for both
		TestSupport.until(() -> mApp.getString(R.string.login_required).equals(ShadowToast.getTextOfLatestToast()) && shadowOf(awards).peekNextStartedActivity() != null);
		assertEquals(LoginSignUpActivity.class.getName(), shadowOf(awards).getNextStartedActivity().getComponent().getClassName());
	}

	private static String clickAndStarted(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mainMenuShowsAwaitedGamesAndSetsTheCheckAlarm() throws Exception {
		String user = signUp();
		challenge(user);
		// Frequency 30 makes the check alarm repeat every 30 * 60 * 1000 = 1,800,000 ms.
		mPrefs.edit().putString(PreferenceSystem.PREF_NOTIFICATION_FREQ, "30").commit();
		ActivityController<MainMenuActivity> c = Robolectric.buildActivity(MainMenuActivity.class).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		TestSupport.until(() -> alarms.peekNextScheduledAlarm() != null);
		assertEquals(30 * 60 * 1000, alarms.peekNextScheduledAlarm().interval);
		// The one challenge from the other player counts as one awaited game; the full-version
		// link shows in this version.
		assertEquals("Multiplayer (1)", ((TextView) c.get().findViewById(R.id.menuMultiplayer)).getText().toString());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.fullVersionLink).getVisibility());

		// With -1 stored, a stop and restart of the menu leaves no check alarm scheduled.
		mPrefs.edit().putString(PreferenceSystem.PREF_NOTIFICATION_FREQ, "-1").commit();
		c.pause().stop().restart().start().resume();
		TestSupport.until(() -> alarms.peekNextScheduledAlarm() == null);
	}

	@Test
	public void mainMenuButtonsOpenTheirScreens() throws Exception {
		ActivityController<MainMenuActivity> c = Robolectric.buildActivity(MainMenuActivity.class).setup();
		ListView instructions = (ListView) open(c.get(), R.id.menuInstructions).findViewById(R.id.instructionsList);
		// Only the first instruction row is compared in full; there are five rows in all.
		assertEquals(Arrays.asList("Find words " + mApp.getString(R.string.instructions_1_desc)), rows(instructions).subList(0, 1));
		assertEquals(5, instructions.getAdapter().getCount());
		// Each pause and resume brings the menu back to the foreground before the next click.
		c.pause().resume();
		Activity promo = open(c.get(), R.id.fullVersionLink);
		promo.findViewById(R.id.purchaseAndroidMarket).performClick();
		assertEquals("market://details?id=com.melvono.WordTwistPro", shadowOf(promo).getNextStartedActivity().getDataString());
		// The purchase button only starts a market intent; the app still counts as not the full
		// version.
		assertFalse(Utils.isFullVersion(mApp));
		c.pause().resume();
		assertEquals(AwardsActivity.class.getName(), clickAndStarted(c.get(), R.id.menuAwards));
		c.pause().resume();
		assertEquals(OptionsActivity.class.getName(), clickAndStarted(c.get(), R.id.menuOptions));
		c.pause().resume();
		assertEquals(ChallengeTabHostActivity.class.getName(), clickAndStarted(c.get(), R.id.menuMultiplayer));
		c.pause().resume();
		assertEquals(Game.class.getName(), clickAndStarted(c.get(), R.id.menuNewGame));
	}

	@Test
	public void challengeCheckAlarmNotifiesANewMoveThatOpensTheChallengeList() throws Exception {
		String user = signUp();
		challenge(user);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		// Starting the main menu schedules the check alarm for the signed-in player.
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		TestSupport.until(() -> alarms.peekNextScheduledAlarm() != null);
		// A second of real time passes before the second challenge, which the alarm's check then
		// reports.
		Thread.sleep(1000);
		challenge(user);
		// The alarm goes off: the system hands its intent to the receiver the manifest names
		new NotificationReceiver().onReceive(mApp, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());

		// The notification with id 1 says it is the player's move; its tap intent opens the main
		// menu, which forwards to the challenge tabs.
		Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("It's your move!", shadowOf(notification).getContentText().toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, tap).setup().get();
		assertEquals(ChallengeTabHostActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushRegistersAndNotifiesUnlessAScreenIsShownOrWithinTheFrequency() throws Exception {
		String user = signUp();
		// The push service started at sign-up registers first.
		runPushService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(GCMRegistrar.isRegisteredOnServer(mApp));
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		// A new-challenge message built as the receive intent the push library delivers.
		Intent newChallenge = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("t", "new_challenge").putExtra("u", "bob");

		ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
		// While Game is resumed, the push posts no notification.
		runPushService(newChallenge);
		assertEquals(0, notifications.size());

		game.pause();
		// Style 3, Sound and vibrate, gives default sound and vibration; a challenge response with
		// r 1 gives the win title.
		mPrefs.edit().putString(PreferenceSystem.PREF_NOTIFICATION_STYLE, "3").commit();
		runPushService(new Intent(newChallenge).putExtra("t", "challenge_response").putExtra("r", "1"));
		Notification won = notifications.getNotification(0);
		assertEquals(mApp.getString(R.string.gcm_title_win), shadowOf(won).getContentTitle().toString());
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, won.defaults);

		manager.cancelAll();
		// Frequency 30 right after a notification was posted holds back the next one, even with
		// the tray cleared.
		mPrefs.edit().putString(PreferenceSystem.PREF_NOTIFICATION_FREQ, "30").commit();
		runPushService(newChallenge);
		assertEquals(0, notifications.size());
	}

	/** Launches Game and presses the rate prompt's button with this text; false when no prompt shows. */
	private static boolean launchAndRate(String choice) {
		// Resetting the dialog shadow means getLatestDialog sees only a prompt shown at this
		// launch.
		ShadowDialog.reset();
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		if (prompt == null)
			return false;
		ArrayList<View> buttons = new ArrayList<View>();
		// Buttons are found by their text and the first match is clicked; Rate Now must also start
		// a market intent for this app.
		prompt.getWindow().getDecorView().findViewsWithText(buttons, choice, View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		if (choice.equals("Rate Now"))
			assertEquals("market://details?id=com.melvono.WordTwistLite", shadowOf(game).getNextStartedActivity().getDataString());
		// True when the click closed the prompt.
		return !prompt.isShowing();
	}

	@Test
	public void ratePromptAfterEnoughLaunchesAndDays() throws Exception {
		// 13 earlier launches and a first launch 5 days back, 5 * 24 * 3600 * 1000 = 432,000,000
		// ms, kept in long by the L.
		mApp.getSharedPreferences("appRater", Context.MODE_PRIVATE).edit().putLong("launchCounter", 13)
				.putLong("dateOfFirstLaunch", System.currentTimeMillis() - 5 * 24 * 3600 * 1000L).commit();
		// The sequence pins the prompt's rules: none at the first launch here, shown again after
		// Rate Now and after Remind Me Later, and not shown at the launch after No Thanks.
		assertFalse(launchAndRate("Rate Now"));
		assertTrue(launchAndRate("Rate Now"));
		assertTrue(launchAndRate("Remind Me Later"));
		assertTrue(launchAndRate("No Thanks"));
		assertFalse(launchAndRate("Rate Now"));
	}
}

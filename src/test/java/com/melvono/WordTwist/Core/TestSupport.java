package com.melvono.WordTwist.Core;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-in server, a fresh ObjectRegistry, waiting on background work. */
class TestSupport {
	private static boolean started;

	/** Starts the stand-in server once per run at the port the url_* resources name. */
	static synchronized void serverUp() throws Exception {
		if (started)
			return;
		try {
			StandInServer.start(StandInServer.DEFAULT_PORT);
		} catch (BindException alreadyRunning) {
		}
		started = true;
	}

	/** The registry is a process-wide singleton; each test's application needs a fresh one. */
	static void freshRegistry() throws Exception {
		Field instance = ObjectRegistry.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until the condition holds (background threads and AsyncTasks included). */
	static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		assertTrue("timed out waiting", condition.call());
	}

	/** Makes the server account (password "pw") and signs the app in as it, as LoginSignUpActivity does. */
	static void signIn(Context context, String user) {
		String password = StringUtils.encodePassword("pw");
		ObjectRegistry.Instance().getConnectionUtils(context).AuthenticateCreate(user, password, 3, true);
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(context);
		prefs.setUsername(user);
		prefs.setPassword(password);
	}

	/** Drags a finger over the given tiles of the board and lifts it. */
	static void drag(BoardComponent board, int... tiles) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < tiles.length; i++) {
			View tile = board.getChildAt(tiles[i]);
			board.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					(tile.getLeft() + tile.getRight()) / 2f, (tile.getTop() + tile.getBottom()) / 2f, 0));
		}
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The summary's Continue, then waits for the submenu (after any full-screen ad). */
	static void continueToSubmenu(Game game) throws Exception {
		game.findViewById(R.id.summaryContinue).performClick();
		until(() -> game.findViewById(R.id.submenu).getVisibility() == View.VISIBLE);
	}

	/** Ends the running round through the pause overlay's "End game". */
	static void endRound(Game game) {
		game.findViewById(R.id.game_pause).performClick();
		game.findViewById(R.id.paused_end_game).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a view, "" while it is not there (a flash before it shows). */
	static String text(Game game, int id) {
		TextView view = game.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}
}

/*
 * Plays single-player rounds of Game under Robolectric, driving the board with synthetic touch
 * drags, key presses and button clicks, then reading the score, preview, found list, timer and
 * summary views. Each test gets a fresh registry and Game from setUp. play() seeds the registry
 * with the fixed LETTERS board so tile indices name known letters. idle() advances the main
 * looper's clock so posted work and the round timer run.
 */
package com.melvono.WordTwist.Core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Single-player rounds played on the board as a user plays them. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest
{
	// C A T S / R E N O / P I L D / U M E B: CAT is tiles 0, 1, 2; T S O (2, 3, 7) is no word.
	private static final String LETTERS = "CATSRENOPILDUMEB";
	/**
	 * Activity under test; backToMenuLeavesNoTimerSensorOrPauseOverlay replaces it with one whose
	 * controller it keeps.
	 */
	private Game mGame;

	@Before
	public void setUp() throws Exception
	{
		// Runs before the activity is built so the Game is created against the fresh registry.
		TestSupport.freshRegistry();
		mGame = Robolectric.buildActivity(Game.class).setup().get();
	}

	/** Single player takes the next solved game, where AsyncSolver leaves it. */
	private BoardComponent play()
	{
		// Stored solutions are cleared first so the click can only pick up the LETTERS game; its
		// mode is the 4x4 regular one that solve(..., 4, 4) and the tile indices assume.
		ObjectRegistry.Instance().clearGameSolutions();
		ObjectRegistry.Instance().setSolvedGame(new GameSpec().setLetterArray(LETTERS).setMode(PreferenceSystem.GAME_MODE_4x4_REGULAR));
		click(R.id.submenu_single_player);
		return mGame.findViewById(R.id.boardMain);
	}

	@Test
	public void draggedWordScoresOnceAndNonWordsVibrate()
	{
		BoardComponent board = play();
		// Clockwise rotation moves tile 0, the C at the top left, to column 3; child indices still
		// name the same letters, so the drag below still spells CAT.
		click(R.id.rotate_cw);
		assertEquals(3, ((Tile) board.getChildAt(0)).getPosX());
		// CAT is worth 15 (letter sum 5 times length 3), shown both as the score and as +15 in the
		// centre.
		drag(board, 0, 1, 2);
		assertEquals("15", text(R.id.txt_score));
		assertEquals("+15", text(R.id.center_text));
		ListView found = mGame.findViewById(R.id.list_found);
		assertEquals("CAT (15)", found.getAdapter().getItem(0));

		// A second CAT adds nothing and leaves one row, but flashes the found list in a
		// half-transparent colour.
		drag(board, 0, 1, 2);
		assertEquals("15", text(R.id.txt_score));
		assertEquals(1, found.getAdapter().getCount());
		assertEquals(Color.argb(128, 255, 204, 0), ((ColorDrawable) found.getBackground()).getColor());
		// 200 ms of looper time is enough for the flash to clear back to colour 0, fully
		// transparent.
		idle(Duration.ofMillis(200));
		assertEquals(0, ((ColorDrawable) found.getBackground()).getColor());

		Vibrator vibrator = (Vibrator) mGame.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());
		// T S O is no word, so score and list stay put and the device vibrates instead.
		drag(board, 2, 3, 7);
		assertEquals("15", text(R.id.txt_score));
		assertEquals(1, found.getAdapter().getCount());
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void hintShowsAnUnfoundWordForHalfItsValue()
	{
		BoardComponent board = play();
		drag(board, 0, 1, 2);
		// A typed S is pending in the preview when the hint is asked for; the preview must then
		// hold a word from the solver's map other than CAT.
		type(KeyEvent.KEYCODE_S, 0);
		click(R.id.game_hint);
		String hint = text(R.id.txt_word_preview);
		assertNotEquals("CAT", hint);
		assertTrue(ObjectRegistry.Instance().getSolutionAlgorithm(mGame).solve(board.getLetterArray(), 4, 4).containsKey(hint));
		// The hint costs half its value, rounded down by integer division and floored at 0: a hint
		// worth 20 leaves 15 - 10 = 5, one worth 40 leaves max(0, 15 - 20) = 0.
		assertEquals(String.valueOf(Math.max(0, 15 - ScoreSystem.getWordValue(hint) / 2)), text(R.id.txt_score));
		// A letter typed after the hint starts a new word
		type(KeyEvent.KEYCODE_A, 0);
		assertEquals("A", text(R.id.txt_word_preview));
	}

	@Test
	public void typedWordIsSubmittedByShiftB()
	{
		play();
		// Typed letters build the preview; Shift+B submits it, scoring CAT's 15 and clearing the
		// preview.
		type(KeyEvent.KEYCODE_C, 0);
		type(KeyEvent.KEYCODE_A, 0);
		type(KeyEvent.KEYCODE_T, 0);
		type(KeyEvent.KEYCODE_B, KeyEvent.META_SHIFT_ON);
		assertEquals("15", text(R.id.txt_score));
		assertEquals("", text(R.id.txt_word_preview));
	}

	@Test
	public void pauseOverlayCountsTheWordsAndEndsTheGame()
	{
		drag(play(), 0, 1, 2);
		click(R.id.game_pause);
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.paused_game_overlay).getVisibility());
		// The total of words comes from the solver, so only the shape of the line is checked.
		assertTrue(text(R.id.paused_found_summary).matches("You've found 1 of \\d+ words"));
		click(R.id.paused_continue);
		assertEquals(View.INVISIBLE, mGame.findViewById(R.id.paused_game_overlay).getVisibility());
		// The menu key pauses the round again, as the pause button did.
		mGame.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.paused_game_overlay).getVisibility());
		click(R.id.paused_end_game);
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.summary).getVisibility());
	}

	@Test
	public void backToMenuLeavesNoTimerSensorOrPauseOverlay()
	{
		// The test keeps this controller to pause and resume the activity later; the accelerometer
		// has to exist before play() for Game to register as its listener.
		ActivityController<Game> c = Robolectric.buildActivity(Game.class).setup();
		mGame = c.get();
		SensorManager sensors = (SensorManager) mGame.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		play();
		assertTrue(shadowOf(sensors).hasListener(mGame));
		mGame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling lets the back-key handling posted to the looper finish before the menu is
		// checked.
		idle(Duration.ZERO);
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.submenu).getVisibility());
		assertFalse(shadowOf(sensors).hasListener(mGame));
		// The round's timer is gone: it would pause the game at its end
		idle(Duration.ofSeconds(121));
		assertFalse(mGame.isPaused());
		assertNotEquals(View.VISIBLE, mGame.findViewById(R.id.paused_game_overlay).getVisibility());
		// A pause and resume of the activity must not bring the overlay back either.
		c.pause().resume();
		assertNotEquals(View.VISIBLE, mGame.findViewById(R.id.paused_game_overlay).getVisibility());
	}

	@Test
	public void roundEndsAtZeroIntoTheSummary()
	{
		drag(play(), 0, 1, 2);
		// 121 seconds runs this round's clock out; the summary then shows CAT's 15 points and
		// opens the level dialog.
		idle(Duration.ofSeconds(121));
		assertEquals("0:00", text(R.id.txt_time));
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.summary).getVisibility());
		assertEquals("15", text(R.id.summaryScore));
		assertTrue(text(R.id.summaryPercentWords).matches("1 of \\d+ Words: 0%"));
		assertEquals("Level 1", text(R.id.summaryLevel));
		assertEquals("Congratulations!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());

		ListView words = mGame.findViewById(R.id.summaryList);
		// The summary list's order is not relied on: the loop finds CAT's row by its word.
		int cat = 0;
		while (!((RowWordScore) words.getAdapter().getItem(cat)).Word.equals("CAT"))
			cat++;
		// Clicking CAT's row lights its tiles on the summary board, which for this board are
		// exactly the first three (C, A, T).
		words.performItemClick(words.getAdapter().getView(cat, null, words), cat, cat);
		BoardComponent summaryBoard = mGame.findViewById(R.id.boardSummary);
		for (int k = 0; k < LETTERS.length(); k++)
			assertEquals(k < 3, ((Tile) summaryBoard.getChildAt(k)).isActive());

		// The star opens the Profile dialog; it is dismissed before Continue leads back to the
		// submenu.
		click(R.id.summaryStar);
		assertEquals("Profile", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		click(R.id.summaryContinue);
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.submenu).getVisibility());
	}

	@Test
	public void gameModeSetsTheNextRoundsGridAndTimer()
	{
		// The dialog lists the modes by position: 2 is locked in this version, 0 sets the next
		// round.
		click(R.id.submenu_game_mode);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView modes = dialog.findViewById(R.id.game_mode_list);
		// Lite: the 4x4 time-pressure mode opens the full-version promo instead.
		modes.performItemClick(null, 2, 2);
		assertEquals(FullVersionPromo.class.getName(), shadowOf(mGame).getNextStartedActivity().getComponent().getClassName());
		// Choosing mode 0 and confirming takes effect on the next single-player round: a letter
		// array of length 3 and a clock at 0:59 after 100 ms.
		modes.performItemClick(null, 0, 0);
		dialog.findViewById(R.id.dialog_button_positive).performClick();

		click(R.id.submenu_single_player);
		idle(Duration.ofMillis(100));
		assertEquals(3, ((BoardComponent) mGame.findViewById(R.id.boardMain)).getLetterArray().length);
		assertEquals("0:59", text(R.id.txt_time));
	}

	@Test
	public void wordMaskLightsItsTilesAfterARotation()
	{
		// Built without an activity, so rotation and masks are checked on the board alone.
		Context context = RuntimeEnvironment.getApplication();
		BoardComponent board = new BoardComponent(context, null);
		board.setParameters(400, 4, 0);
		board.CreateNewRound(LETTERS);
		// The CAT mask comes from solving the letter array after the rotation, yet the lit tiles,
		// read in child order, must spell CAT, so mask and tiles must agree on positions after
		// turning; tile 0 ends in row 3.
		board.RotateBoard(-90);
		board.setActiveTiles(new SolutionAlgorithm(context).solve(board.getLetterArray(), 4, 4).get("CAT"));
		String lit = "";
		for (int k = 0; k < board.getChildCount(); k++)
			if (((Tile) board.getChildAt(k)).isActive())
				lit += ((Tile) board.getChildAt(k)).getText();
		assertEquals("CAT", lit);
		assertEquals(3, ((Tile) board.getChildAt(0)).getPosY());
	}

	private void click(int id)
	{
		// Idling after the click runs anything the click posted to the main looper.
		mGame.findViewById(id).performClick();
		idle(Duration.ZERO);
	}

	/** A key typed on a keyboard, as Android hands it to the activity. */
	private void type(int keyCode, int meta)
	{
		// Down time and event time are 0 and the repeat count 0; meta carries Shift for
		// submitting.
		mGame.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
	}

	private String text(int id)
	{
		return ((TextView) mGame.findViewById(id)).getText().toString();
	}

	private static void idle(Duration duration)
	{
		// Advances the main looper's clock by duration and runs every task that falls due in it,
		// timer ticks included.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Down on the first tile's centre, moves over the others, up. */
	private static void drag(BoardComponent board, int... tiles)
	{
		// All events share one timestamp; each point is the tile's current layout centre, so the
		// drag follows tiles wherever rotation put them.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < tiles.length; i++)
		{
			Tile tile = (Tile) board.getChildAt(tiles[i]);
			board.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, (tile.getLeft() + tile.getRight()) / 2f, (tile.getTop() + tile.getBottom()) / 2f, 0));
		}
		// The UP ends the drag; with no tile indices it is the only event sent.
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}

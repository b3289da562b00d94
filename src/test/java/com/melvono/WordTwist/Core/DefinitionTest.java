/*
 * Plays a single-player round on a fixed 16-letter grid through to its summary, then selects the
 * CAT row and opens its definition dialog. The test checks the word shown, that the dialog is as
 * wide as the game window, and the text of the first definition. It then presses the dialog's
 * negative button and waits for the report toast. setUp brings up the test server and a fresh
 * registry, so the solved grid registered here is the state this round starts from.
 */
package com.melvono.WordTwist.Core;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefinitionTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.serverUp();
		TestSupport.freshRegistry();
	}

	@Test
	public void defineShowsTheWordsDefinitionsAndReportSendsIt() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		ObjectRegistry.Instance().setSolvedGame(new GameSpec().setLetterArray("CATSRENOPILDUMEB").setMode(440));
		game.findViewById(R.id.submenu_single_player).performClick();
		TestSupport.endRound(game);

		ListView words = game.findViewById(R.id.summaryList);
		// The summary list's order is not fixed, so the loop scans the adapter for the CAT row.
		// The loop has no end check, so it relies on CAT being a word on this grid.
		int cat = 0;
		while (!((RowWordScore) words.getAdapter().getItem(cat)).Word.equals("CAT"))
			cat++;
		// The row view is built from the adapter and passed in, because the list has not laid out
		// real children to click.
		words.performItemClick(words.getAdapter().getView(cat, null, words), cat, cat);
		game.findViewById(R.id.summaryDefine).performClick();
		// The dialog appears later rather than during the click, so the test polls until the
		// latest dialog is a CustomDialog.
		TestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("CAT", ((TextView) dialog.findViewById(R.id.dialog_definition_word)).getText().toString());
		// Idling the main looper lets posted window sizing run before the two decor widths are
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game.getWindow().getDecorView().getWidth(), dialog.getWindow().getDecorView().getWidth());
		ListView definitions = dialog.findViewById(R.id.dialog_definition_list);
		TextView first = definitions.getAdapter().getView(0, null, definitions).findViewById(R.id.row_definition_body);
		assertEquals("feline mammal usually having thick soft fur and no ability to roar: domestic cats; wildcats", first.getText().toString());

		// The negative button sends the report, and its only visible sign is the report_message
		// toast that the next line waits for.
		dialog.findViewById(R.id.dialog_button_negative).performClick();
		TestSupport.until(() -> game.getString(R.string.report_message).equals(ShadowToast.getTextOfLatestToast()));
	}
}

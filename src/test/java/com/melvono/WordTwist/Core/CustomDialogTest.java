/*
 * Checks, through real clicks, which CustomDialog buttons close the dialog and which value each
 * listener gets.
 */
package com.melvono.WordTwist.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
	private Activity mActivity;
	private int mWhich;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Cleared before each test so a test can tell that its listener really ran.
		mWhich = 0;
	}

	@Test
	public void buttonWithListenerLeavesDismissingToIt() {
		CustomDialog dialog = new CustomDialog(mActivity, R.layout.dialog_template);
		dialog.enablePositiveButton(android.R.string.ok);
		// Replaces the handler set by the line above, so the click only reaches the listener and
		// the dialog stays open.
		dialog.setPositiveButtonListener(android.R.string.ok, (d, which) -> mWhich = which);
		dialog.show();

		dialog.findViewById(R.id.dialog_button_positive).performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, mWhich);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void buttonWithoutListenerDismisses() {
		CustomDialog dialog = new CustomDialog(mActivity, R.layout.dialog_template);
		dialog.enableNegativeButton(android.R.string.cancel);
		dialog.show();

		// With no listener given, the click closes the dialog.
		dialog.findViewById(R.id.dialog_button_negative).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closeButtonOnlyDismissesThenTellsTheListener() {
		// This layout has both the close button and the edit text.
		CustomDialog dialog = new CustomDialog(mActivity, R.layout.dialog_template_fb);
		dialog.enableCloseButtonOnly((d, which) -> mWhich = which);
		dialog.show();
		// The edit text starts empty.
		assertEquals("", dialog.getEditText());

		// The dialog is closed and the listener still receives BUTTON_NEUTRAL.
		dialog.findViewById(R.id.dialog_close).performClick();
		assertEquals(DialogInterface.BUTTON_NEUTRAL, mWhich);
		assertFalse(dialog.isShowing());
	}
}

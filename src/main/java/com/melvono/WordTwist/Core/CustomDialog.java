/*
 * Wraps a layout that has a content area, a title, two text buttons and a close button in a
 * title-less Dialog. Each button setter makes its button visible and installs one click handler.
 * The dismiss flag passed to setButton decides whether the dialog closes before the listener is
 * called.
 */
package com.melvono.WordTwist.Core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A dialog on one of the dialog_template layouts. Title and buttons stay hidden until set. A
 * button given a listener leaves the dismissing to it; a button without one dismisses the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layoutResId) {
		super(context);
		// Android accepts requestWindowFeature only before the content is set, which is why it
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
	}

	public void setDialogContent(View content) {
		((ViewGroup) findViewById(R.id.dialog_content)).addView(content);
	}

	@Override
	public void setTitle(int titleId) {
		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText(titleId);
		title.setVisibility(View.VISIBLE);
	}

	public void setPositiveButtonListener(int textId, DialogInterface.OnClickListener listener) {
		// Passes dismiss false, so a listener that is not null has to close the dialog itself.
		setButton(R.id.dialog_button_positive, textId, listener, DialogInterface.BUTTON_POSITIVE, false);
	}

	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		setButton(R.id.dialog_button_negative, textId, listener, DialogInterface.BUTTON_NEGATIVE, false);
	}

	public void enablePositiveButton(int textId) {
		// A null listener makes the click dismiss the dialog and call nothing.
		setPositiveButtonListener(textId, null);
	}

	public void enableNegativeButton(int textId) {
		setNegativeButton(textId, null);
	}

	public void setCloseButton(DialogInterface.OnClickListener listener) {
		// Unlike enableCloseButtonOnly, this leaves the dialog open whenever a listener is given.
		setButton(R.id.dialog_close, 0, listener, DialogInterface.BUTTON_NEUTRAL, false);
	}

	/**
	 * The close button dismisses the dialog itself, then tells the listener.
	 */
	public void enableCloseButtonOnly(DialogInterface.OnClickListener listener) {
		setButton(R.id.dialog_close, 0, listener, DialogInterface.BUTTON_NEUTRAL, true);
	}

	/**
	 * This works only with a layout that holds dialog_edit_text.
	 */
	public String getEditText() {
		return ((EditText) findViewById(R.id.dialog_edit_text)).getText().toString();
	}

	private void setButton(int buttonId, int textId, final DialogInterface.OnClickListener listener,
			final int which, final boolean dismiss) {
		Button button = (Button) findViewById(buttonId);
		// A textId of 0 keeps the text from the layout; both close-button calls pass 0.
		if (textId != 0)
			button.setText(textId);
		button.setVisibility(View.VISIBLE);
		// A later call for the same button replaces this handler.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses when there is no listener, or when the flag asks for it. With both a
				// listener and the flag, the dismiss comes first and the listener is called after.
				if (listener == null || dismiss)
					dismiss();
				if (listener != null)
					listener.onClick(CustomDialog.this, which);
			}
		});
	}
}

/*
 * Builds the game's CustomDialog windows. Most create methods inflate a layout into the shared
 * mContentView, fill it through the public setters, then wrap it in the common dialog template
 * through create. The setters always act on whichever view was set last, so callers using them
 * directly must first call a create method that sets the view, and finish before the next one
 * replaces it. The Facebook dialog instead uses its own template and finds its content view inside
 * the dialog.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDialogFactory {	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * This holds the content of the dialog being built and is replaced by each create method.
	 */
	private View mContentView;
	
	public GameDialogFactory(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService
			(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public CustomDialog createFBDialog(String prefillMessage) {
		CustomDialog ret = new CustomDialog(mContext,
				R.layout.dialog_template_fb);
		// The content view comes from the dialog's own layout, so setEditText fills a field inside
		// the returned dialog.
		mContentView = (LinearLayout) ret
				.findViewById(R.id.dialog_template_fb_root);
		setEditText(prefillMessage);
		return ret;
	}

	public CustomDialog createAwardsDialog(ArrayList<CustomListItem> items) {
		mContentView = mLayoutInflater.inflate(R.layout.dialog_awards, null);
		ListView list = (ListView) mContentView.findViewById(R.id.dialog_list);
		CustomDialog ret = new CustomDialog(mContext, R.layout.dialog_template);
		ret.setDialogContent(mContentView);
		// The adapter is built with the dialog's context, not the factory's.
		CustomAdapter adapter = new CustomAdapter(ret.getContext(), R.layout.row_custom, items);
		list.setAdapter(adapter);
		list.setVisibility(View.VISIBLE);
		return ret;
	}

	public CustomDialog createDefinitionDialog(JSONArray definitionArray, String word) {
		mContentView = mLayoutInflater.inflate(R.layout.dialog_definition, null);
		// optJSONObject gives null for an entry that is not an object, so this list can hold nulls
		// that are passed to the adapter.
		ArrayList<JSONObject> jsonObjectList = new ArrayList<JSONObject>();

		// Turn the Array of JSON Objects into an ArrayList of JSON Objects
		for (int index = 0; index < definitionArray.length(); index ++)
			jsonObjectList.add(definitionArray.optJSONObject(index));

		((TextView) mContentView.findViewById(R.id.dialog_definition_word)).setText(word);
		ListView definitionList = (ListView) mContentView
				.findViewById(R.id.dialog_definition_list);
		definitionList.setAdapter(new DefinitionArrayAdapter(mContext, jsonObjectList));

		return create();
	}
	
	public CustomDialog createProfileDialog(int rankId, String profileMessage) {
		mContentView = mLayoutInflater.inflate(R.layout.dialog_profile, null);
		// rankId is a drawable resource ID that is shown directly.
		setImage(rankId);
		setMessage(profileMessage);

		return create();
	}
	
	public CustomDialog createInviteConfirmDialog(String title, String message, String editText) {	   
	    mContentView = mLayoutInflater.inflate(R.layout.dialog_invite_confirm, null);
		setMessage(message);
		setEditText(editText);
		setCheckbox(false, PreferenceSystem.PREF_SHOW_FB_INVITE_CONFIRM);
		return create();
	}
	
	public CustomDialog create() {
		CustomDialog dialog = new CustomDialog(mContext, R.layout.dialog_template);
		dialog.setDialogContent(mContentView);
		return dialog;
	}

	public void setMessage(String msg) {
		TextView definitions = (TextView) mContentView.findViewById(R.id.dialog_text);
		// The message is parsed as HTML, and the scrolling movement method lets long text scroll
		// inside the view.
		definitions.setText(Html.fromHtml(msg));
		definitions.setMovementMethod(new ScrollingMovementMethod());
	}
	
	public void setImage(int rankId) {
		ImageView rankIcon = (ImageView) mContentView.findViewById(R.id.dialog_image);
		rankIcon.setImageResource(rankId);
	}
	
	public void setEditText(String prefillMessage) {
		EditText editText = (EditText) mContentView.findViewById(R.id.dialog_edit_text);
		editText.setText(prefillMessage);
		// The cursor is placed after the prefilled text.
		editText.setSelection(editText.getText().length());
	}
	
	public void setCheckbox(boolean checked, final String checkPref) {
        CheckBox checkbox = (CheckBox) mContentView.findViewById(R.id.dialog_check_box);
        checkbox.setChecked(checked);
        // The "don't ask again" label and the preference update apply only when checkPref is the
        // invite-confirm constant.
        if (checkPref == PreferenceSystem.PREF_SHOW_FB_INVITE_CONFIRM)
       		checkbox.setText(R.string.dialog_dont_ask_again);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {			
				PreferenceSystem prefs = ObjectRegistry.Instance().
						getPreferenceSystem(mContext);
		        // The stored value is the inverse of the box, so ticking "don't ask again" saves
		        // false for showing the invite confirmation.
		        if (checkPref == PreferenceSystem.PREF_SHOW_FB_INVITE_CONFIRM)
		       		prefs.setShowFbInviteConfirm(!isChecked);
			}        	
        });
	}
}

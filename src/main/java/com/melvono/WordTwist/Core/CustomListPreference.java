/*
 * Shows a game-mode preference as a dialog of radio-button rows built by an inner adapter instead
 * of the stock list. onPrepareDialogBuilder checks the entry arrays, empties the shared list of
 * radio buttons and installs the adapter. Each row's holder fills in the label and button and adds
 * the button to that list. A tap on a row or its button either saves the chosen entry value
 * through PreferenceSystem, unchecks the other buttons and closes the dialog, or, for a locked
 * mode, closes the dialog and opens FullVersionPromo.
 */
package com.melvono.WordTwist.Core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListPreference extends ListPreference {
  private Context mContext;
  private LayoutInflater mInflater;
  /**
   * Copied from the preference each time the dialog is prepared; the adapter indexes both arrays
   * by row position, so they must stay the same length.
   */
  private CharSequence[] entries;
  private CharSequence[] entryValues;
  private CustomListPreferenceAdapter customListPreferenceAdapter = null;
  /**
   * Radio buttons of the rows created for the current dialog. It is emptied in
   * onPrepareDialogBuilder and appended to by every CustomHolder, so choosing one row can uncheck
   * the rest.
   */
  private ArrayList<RadioButton> rButtonList;

  public CustomListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mInflater = LayoutInflater.from(context);
    
    rButtonList = new ArrayList<RadioButton>();
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

    entries = getEntries();
    entryValues = getEntryValues();

    // Fails here when either array is missing or their lengths differ, since a row position is
    // used as an index into both.
    if (entries == null || entryValues == null || entries.length != entryValues.length ) {
    	throw new IllegalStateException(
    			"ListPreference requires an entries array " +
    			"and an entryValues array which are both the same length");
    	}

    rButtonList.clear();
    customListPreferenceAdapter = new CustomListPreferenceAdapter(mContext);        
    // Clicks are handled by listeners set on each row view, so this listener does nothing.
    builder.setAdapter(customListPreferenceAdapter, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {        	
        }            
    });
    
    // The back key cannot cancel the dialog; the row handlers dismiss it themselves after a choice
    // or before the promo.
    builder.setCancelable(false);
  }

  private class CustomListPreferenceAdapter extends BaseAdapter {
    public CustomListPreferenceAdapter(Context context) {
    }

    public int getCount() {
    	return entries.length;
    }

    public Object getItem(int position) {
    	// Returns the position itself, boxed, rather than the entry text.
    	return position;
    }

    public long getItemId(int position) {
    	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      // A new row is inflated on every call and convertView is never reused, so each call also
      // adds another button to rButtonList.
      View row = mInflater.inflate(R.layout.custom_list_preference_row, parent, false);

      final PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);

      CustomHolder h = new CustomHolder(row, position);

      row.setTag(h);

      row.setClickable(true);
          
          row.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {

        	  RadioButton radioButton = h.rButton;
        	  // The clicked button is left unchecked; the next set of rows marks the saved mode as
        	  // checked in CustomHolder, not this button.
        	  radioButton.setChecked(false);
        	  
        	// Full version, or one of the free game modes
          	if (prefs.FullVersion || 
          			position == 0 || (position == 1)) {
          		
      		// CustomHolder set the button id to its row position, so the third row gives index 2
      		// and saves entryValues[2].
      		int index = radioButton.getId();
      		String value = (String) entryValues[index];
      		prefs.saveGameMode(value);
      	
      	// Unchecks every other recorded button so at most one shows as chosen until the dialog
      	// closes.
      	for(RadioButton rb : rButtonList){
      		if(rb != radioButton)
      			rb.setChecked(false);            		
      	}            		
    	
          PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
          prefs.saveGameMode(value);
          Dialog mDialog = CustomListPreference.this.getDialog();
          mDialog.dismiss();
    	
        	// Locked mode: show the full version promo
          	} else {
          		// For a locked mode the dialog is closed first, then the promo is started from the
          		// preference's context.
          		Dialog mDialog = CustomListPreference.this.getDialog();
              	mDialog.dismiss();
          		Intent i = new Intent(mContext, FullVersionPromo.class);
          		mContext.startActivity(i);
          	}
          }
      });

      return row;
    } // End of getView

    class CustomHolder{
      private TextView text = null;    
      private RadioButton rButton = null;
      
      /**
       * Binds one row: position picks the label from entries, becomes the radio button's id, and
       * picks the value compared with the saved mode.
       */
      CustomHolder(View row, int position) {
        text = (TextView) row.findViewById(R.id.custom_list_view_row_text_view);
        text.setText(entries[position]);

        rButton = (RadioButton) row.findViewById(R.id.custom_list_view_row_radio_button);
        rButton.setId(position);
        
        final PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
        
        // Grey out the modes that are locked in the free version
        if (!prefs.FullVersion && 
        		(!entryValues[position].toString().equals("quickMini"))
        		&& (!entryValues[position].toString().equals("fourChallenge")))
        	text.setTextColor(android.graphics.Color.LTGRAY);
        
        // The saved mode is checked before the change listener is attached below, so this initial
        // check does not count as a choice.
        if(prefs.getGameMode().equals(entryValues[position]))
        	rButton.setChecked(true);

        // Every button of this dialog is kept so that a choice can uncheck all the others.
        rButtonList.add(rButton);
                        
        rButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Only a button being checked makes a choice, not the ones unchecked here.
            	if (!isChecked)
            		return;
            	int position = buttonView.getId();
            	// Unchecking here calls this listener again with isChecked false, which returns at
            	// once.
            	buttonView.setChecked(false);
            	
            	// Full version, or one of the free game modes
            	if (prefs.FullVersion || 
            			position == 0 || (position == 1)) {
            		// Same save, uncheck and dismiss path as the row click handler, with the
            		// position read back from the button id.
            		String value = (String) entryValues[position];
            		prefs.saveGameMode(value);
            	
            	for(RadioButton rb : rButtonList){
            		if(rb != buttonView)
            			rb.setChecked(false);            		
            	}            		
            	
                PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
                prefs.saveGameMode(value);
            	Dialog mDialog = CustomListPreference.this.getDialog();
            	mDialog.dismiss();
            	
                	// Locked mode: show the full version promo
            	} else {
            		// For a locked mode the dialog is closed and FullVersionPromo is started.
            		Dialog mDialog = CustomListPreference.this.getDialog();
                	mDialog.dismiss();
            		Intent i = new Intent(mContext, FullVersionPromo.class);
            		mContext.startActivity(i);
            	}
            	
			}
		});
      }
    }
    
  } // End of CustomListPreferenceAdapter

} // End of CustomListPreference

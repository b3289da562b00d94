package com.melvono.WordTwist.Core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * DelegateGameModeSelection
 * 
 * Contains logic for the Game Mode Selection Custom Dialog.
 *
 */
public class DelegateGameModeSelection {
	private final CustomDialog mDialog;
	private final ListView mList;
	/**
	 * Values from arrGameModeValues that stay playable without the full version. Entries must
	 * match those strings exactly.
	 */
	private HashSet<String> mFreeModes;
	private static final String TAG = "DelegateGameModeSelection";
	private static final String EVENT_FULL_PROMO_FROM_RESTRICTED_GAME_MODE = "Full_Promo_From_Restricted_Game_Mode";
	
	public DelegateGameModeSelection(Context context) {
		// Define which modes are available in the free version
		mFreeModes = new HashSet<String>();
		mFreeModes.add("quickMini");
		mFreeModes.add("fourChallenge");
		
		mDialog = new CustomDialog(context, R.layout.dialog_template);
		
		// Custom layout for game mode selection list
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_select_game_mode, null);

		mDialog.enableNegativeButton(R.string.cancel);
		mDialog.enablePositiveButton(R.string.ok);
		mDialog.setDialogContent(layout);
		mDialog.setTitle(R.string.dialog_game_mode_title);

		mList = (ListView) mDialog.findViewById(R.id.game_mode_list);

		// String arrays of all available game modes
		Resources res = context.getResources();
		// The two arrays are parallel: list position pos maps to gameModeValues[pos]. Both need
		// the same order and length.
		String[] gameModes = res.getStringArray(R.array.arrGameMode);
		String[] gameModeValues = res.getStringArray(R.array.arrGameModeValues);
		int textViewResourceId = android.R.layout.simple_list_item_single_choice;
		
		// Set list and adapter for which game modes to show
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setAdapter(new ArrayAdapter<String>(context, textViewResourceId, gameModes));
		mList.setOnItemClickListener(new GameModeClickListener(context, gameModeValues));
		// Runs after the adapter is set so the saved mode's row can be checked.
		setItemCheckedFromPrefs(context, gameModeValues);
	}
	
	public CustomDialog getDialog() {
		return mDialog;
	}
	
	private void setItemCheckedFromPrefs(Context context, String[] gameModeValues) {
		// Get the user's game mode choice from preferences
		PreferenceSystem ps = ObjectRegistry.Instance().getPreferenceSystem(context);
		String gameMode = ps.getGameMode();
		
		// Put the list of game mode strings into an ArrayList
		final ArrayList<String> gameModeList = new ArrayList<String>(Arrays.asList(gameModeValues));
		// Obtain the index of the user's game mode choice from the game mode list
		int index = gameModeList.indexOf(gameMode);
		
		// Set the appropriate game mode list item to checked
		mList.setItemChecked(index, true);
	}
	
	private class GameModeClickListener implements AdapterView.OnItemClickListener {
		private Context mContext;
		private String[] mGameModeValues;
		
		public GameModeClickListener(Context context, String[] gameModeValues) {
			mContext = context;
			mGameModeValues = gameModeValues;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long resId) {
			final Context context = mContext;
			final String gameModeValue = mGameModeValues[pos];
			
			final boolean isFullVersion = Utils.isFullVersion(context);
			final boolean isAFreeMode = mFreeModes.contains(gameModeValue);
			Log.d(TAG, "isFullVersion: " + isFullVersion + ", isAFreeMode: " + isAFreeMode + " (" + gameModeValue + ")");
			
			// Blocked only when the full version is absent and the mode is not in mFreeModes.
			if (!isFullVersion && !(isFullVersion || isAFreeMode)) {
				// User doesn't have full version, and is trying to access a non-free game mode
				Map<String, String> params = new HashMap<String, String>();
				params.put("GameMode", gameModeValue);
            	FlurryAgent.logEvent(EVENT_FULL_PROMO_FROM_RESTRICTED_GAME_MODE, params);
            	// Need to uncheck the row
				setItemCheckedFromPrefs(context, mGameModeValues);
				// Inform the user
				Intent intent = new Intent(context, FullVersionPromo.class);
				// The promo screen opens while the dialog stays up, with the saved mode
				// re-checked.
				context.startActivity(intent);
			} else {
				// User's positive button handler
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceSystem ps = ObjectRegistry.Instance().getPreferenceSystem(context);
						ps.saveGameMode(gameModeValue);
						Log.d(TAG, "Saving game mode to prefs: " + gameModeValue);
						dialog.dismiss();
					}
				};
				// Each permitted click replaces the OK listener, so OK saves the most recently
				// clicked permitted mode. Nothing is saved until OK is pressed.
				mDialog.setPositiveButtonListener(R.string.ok, listener);
			}
		}
	}
}

/*
 * Shows the user's per-opponent challenge record and lets them challenge an opponent from it. Each
 * onResume rebinds views and handlers and then calls initialize, which shows a progress dialog
 * and, when online, either starts TaskGetStatsList or opens the login screen once. The task
 * fetches a JSON array off the UI thread, then dismisses the dialog and passes the array to
 * parseDisplayStats. That method fills two parallel lists, one of rows and one of source objects.
 * A row tap reads the opponent from the matching source object, and the saved sort option picks
 * the list adapter.
 */
package com.melvono.WordTwist.Core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeStatsActivity extends BaseActivity {

	private ListView mListStats;
	private CustomAdapter mStatsListAdapter;
	private ArrayList<CustomListItem> mListItems;
	private ArrayList<JSONObject> mListJsonStats;
	private Context mContext;
	private FrameLayout mButtonSort;
	/**
	 * Read from preferences in onCreate and updated by the sort dialog; compared with
	 * PreferenceSystem.SORT_MODE_OPPONENT_NAME to choose both the label and the adapter.
	 */
	private int mSortMode;
	private TextView mSortModeLabel;
	private ImageView mButtonBack;
	/**
	 * Set once the login screen has been opened, so it opens at most once per activity instance;
	 * after that, initialize fetches even if the user is still not logged in.
	 */
	private boolean mLoginShown;
	
	private static final int DIALOG_FETCHING_STATS = 10;
	
	private AdapterView.OnItemClickListener onItemClickStats = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {
			
			// pos indexes mListJsonStats directly; this lines up with the rows because
			// parseDisplayStats adds each row and its JSON object together or not at all.
			JSONObject jsonGame = mListJsonStats.get(pos);
			String opponent = null;
			int opponentRank = 0;
			try {
				
				// A missing "o" throws and no dialog appears, while a missing "r" falls back to
				// rank 0.
				opponent = jsonGame.getString("o");
				opponentRank = jsonGame.optInt("r", 0);
				
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}		
			final int fopponentRank = opponentRank;
			final String fopponent = opponent;
			
			new AlertDialog.Builder(mContext)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.confirm)
			.setMessage(getString(R.string.challenge_user) + " " + opponent + "?")
			.setPositiveButton(R.string.no, null)
			.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
	        		// Reached from the button labelled yes; the extras carry the opponent's name
	        		// and rank and set CHALLENGE_AUTO_SEND to true.
	        		Intent i = new Intent(mContext, Game.class);

	        		i.putExtra(GameSpec.CHALLENGE_DESTINATION_USER, fopponent);
					i.putExtra(GameSpec.CHALLENGE_DESTINATION_RANK, fopponentRank);
					i.putExtra(GameSpec.CHALLENGE_AUTO_SEND, true);
					i.setFlags(0);
					startActivity(i);
				}
			})
			.show();
		}
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_list_stats);
		mLoginShown = false;
		
        PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(getBaseContext());
        
        mSortMode = prefs.SortModeStats;	
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
        // All three steps run on every resume, so returning from the login screen or from Game
        // triggers a fresh fetch with the current sort mode.
        reset();
        resetHandlers();
		initialize();
		
		super.onResume();
	}
	
    private void reset()
    {
		mContext = this;
		mListStats = (ListView) findViewById(R.id.challenge_list_stats);
		mListStats.setOnItemClickListener(onItemClickStats);
		mButtonSort = (FrameLayout)findViewById(R.id.button_stats_sort);
		mSortModeLabel = (TextView)findViewById(R.id.sort_mode_label);
		mSortModeLabel.setText(getSortModeLabelString());	
    }
    
    private void resetHandlers()
    {
    	int sku = this.getResources().getInteger(R.integer.sku);
    	// Only these two SKU values get a visible back image, which finishes the activity.
    	if (sku == Utils.SKU.PLAYBOOK_FULL.ordinal() || sku == Utils.SKU.PLAYBOOK_LITE.ordinal())
    	{
    		mButtonBack = (ImageView)findViewById(R.id.go_back);
    		mButtonBack.setVisibility(View.VISIBLE);
    		mButtonBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChallengeStatsActivity.this.finish();
				}
			});
    	}
    	
		mButtonSort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The chosen item index, 0 for opponent name and 1 for wins, is stored unchanged
				// as the sort mode.
				CharSequence[] sortOptions = new CharSequence[] {"Opponent name", "Number of wins"};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ChallengeStatsActivity.this);
				builder.setTitle("Sort stats by:");
				
				builder.setItems(sortOptions, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialogInterface, int item) {
				    	
						PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(getBaseContext());
						
						prefs.setSortModeStats(item);
						mSortMode = item;
						
						// If the label is not bound yet, reset binds every view and sets the label
						// from mSortMode.
						if (mSortModeLabel == null)
							reset();
						else
							mSortModeLabel.setText(getSortModeLabelString());

						// Refetches from the server rather than reordering the rows already shown.
						initialize();
				    }
				});
				
				AlertDialog alert = builder.create();	
				alert.show();
			}
		});
    }
	
	private String getSortModeLabelString()
	{
		return mSortMode == PreferenceSystem.SORT_MODE_OPPONENT_NAME ? getString(R.string.sort_mode_stats_name) : getString(R.string.sort_mode_stats_wins);
	}

	private void initialize()
	{	
		// The progress dialog opens before the checks below; TaskGetStatsList.onPostExecute
		// removes it after the fetch.
		showDialog(DIALOG_FETCHING_STATS);
		
		final PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);
		
		if (Utils.hasConnectivity(this))
		{
			//If user isn't logged in, show the login screen, otherwise try to sync
			if (prefs.userIsLoggedIn() || mLoginShown)
			{
				new TaskGetStatsList().execute();
			}
			else
			{
				mLoginShown = true;
				
				showLoginSignup();
			}	
		}
		else
		{
			// Without connectivity nothing is fetched, and pressing OK on this dialog closes the
			// activity.
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.internet_required)
			.setMessage(R.string.status_not_connected)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ChallengeStatsActivity.this.finish();
				}
			})
			.show();
		}
	}
	
	private void showLoginSignup()
	{
        Intent i = new Intent(this, LoginSignUpActivity.class);
        startActivity(i);	
	}
	
	private void parseDisplayStats(final JSONArray stats)
	{
		// A null or empty result shows a server-error toast and returns before the lists are
		// replaced, so the previous rows stay on screen.
		if (stats == null || stats.length() == 0)
		{
			Toast.makeText(mContext, getString(R.string.dialog_server_error), Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		// Both lists are replaced before the error check below, so the login path also leaves them
		// empty, and the rows shown are cleared with them.
		mListJsonStats = new ArrayList<JSONObject>();
		mListItems = new ArrayList<CustomListItem>();
		
		//Just check the first element to see if it contains an integer code, indicating the result
		//is not valid and that the user needs to login
		JSONObject firstElem = stats.optJSONObject(0);		

		// An error reply is recognised by an integer "code" in the first element; in that case the
		// login screen opens, at most once per activity instance.
		if (firstElem != null && StringUtils.isInteger(firstElem.optString("code")))
		{
			mListStats.setAdapter(null);
			if (!mLoginShown)
			{
				mLoginShown = true;
				Intent i = new Intent(this, LoginSignUpActivity.class);
				startActivity(i);
			}
		}
		else
		{		
			for (int i = 0; i < stats.length(); i++)
			{    
				try 
				{
					// getString("o") throws when the name is missing, and the catch skips only
					// that element; the counts default to 0 through optInt.
					JSONObject jsonObject = stats.getJSONObject(i);
					
					String opponent = jsonObject.getString("o");
					int wins = jsonObject.optInt("w");
					int losses = jsonObject.optInt("l");
					int ties = jsonObject.optInt("t");
					int undetermined = jsonObject.optInt("u");
					int opponentRank = jsonObject.optInt("r", 0);
					
					int iconResource = AwardSystem.getIcon(opponentRank);
					
					//Set up the rows to be displayed
					
					CustomListItem listItem = new CustomListItem();
					
					// Example: w 3, l 1, t 0, u 2 gives "Wins: 3 Losses: 1 TBD: 2", because zero
					// ties and zero undetermined are left out.
					listItem.setTitle(opponent).
					setImageResource(iconResource).
					setDescription("Wins: " + wins + " Losses: " + losses + 
							(ties > 0 ? " Ties: " + ties : "") + 
							(undetermined > 0 ? " TBD: " + undetermined : ""));
					
					mListJsonStats.add(jsonObject);	
					mListItems.add(listItem);
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}		
			}
			
			//Create the adapter and put in our data
			
			if (mSortMode == PreferenceSystem.SORT_MODE_OPPONENT_NAME)
				mStatsListAdapter = new ChallengeStatsListAdapter(this, R.layout.row_custom, mListItems);
			else
				mStatsListAdapter = new CustomAdapter(this, R.layout.row_custom, mListItems);
				
			// Name mode uses ChallengeStatsListAdapter for first-letter sections, and wins mode
			// uses a plain CustomAdapter. Neither branch sorts mListItems here, so the rows keep
			// the array's order.
			mListStats.setAdapter(mStatsListAdapter);
		}
	}
	
	  @Override
	    protected Dialog onCreateDialog(int id) 
	    {		    	
	        Dialog dialog;
	        // Only DIALOG_FETCHING_STATS builds a dialog, and any other id returns null. The
	        // dialog is cancelable, so back can dismiss it while the fetch keeps running.
	        switch(id) 
	        {
	        	case DIALOG_FETCHING_STATS:
		            dialog = new ProgressDialog(this);
					((ProgressDialog)dialog).setMessage(getString(R.string.dialog_loading_stats));
					dialog.setCancelable(true);
					dialog.show();		            
		            break;
	            default:
	                dialog = null;
	        }
	        
	        return dialog;
	    }
	
	/**
	 * doInBackground runs the fetch off the UI thread; onPostExecute runs on the UI thread, so
	 * parseDisplayStats can update views there.
	 */
	private class TaskGetStatsList extends AsyncTask<Void, Void, JSONArray> {	
	
		@Override
		protected JSONArray doInBackground(Void... params) 
		{				
			// mContext is set in reset, which onResume runs before initialize starts this task.
			ChallengeSystem challengeSystem = ObjectRegistry.Instance().getChallengeSystem(mContext);
			
			return challengeSystem.getStats();
		}
		
	    @Override
	    protected void onPostExecute(final JSONArray result) 
	    {
	    	ChallengeStatsActivity.this.removeDialog(DIALOG_FETCHING_STATS);
	    	
	    	parseDisplayStats(result);
	    }
	}	
}

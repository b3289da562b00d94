/*
 * Shows the player's awards as a list and syncs them with the server. The list has three fixed
 * rows (level with experience points, challenge rank, high score), followed by one row per award
 * stored in the local database, skipping the types the fixed rows already cover. The sync button
 * runs four AsyncTasks in a chain: upload, download, apply the downloaded JSON, then fetch
 * challenge stats. Each task's onPostExecute updates the shared progress dialog and starts the
 * next task. The last task removes the dialog, rebuilds the list through reset(), and shows a
 * success or failure flash chosen by mSyncSuccess, possibly after a full-screen ad. The banner
 * adapter is paused, resumed and removed with the lifecycle, so it must be assigned through
 * setmBannerAd before onPause runs.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;

public class AwardsActivity extends BaseActivity implements BannerAdShowingActivity, FSAdShowingActivity {

    /**
     * Id passed to showDialog and removeDialog for the sync progress dialog; onCreateDialog
     * switches on this value.
     */
    private static final int DIALOG_SYNCING_AWARDS = 1034;
    /**
     * Rows backing the adapter. getAwards replaces this with a new list each time, so the adapter
     * must be rebuilt after it, which reset() does.
     */
    private ArrayList<CustomListItem> mAwards;
    private FrameLayout mButtonBack;
    private FrameLayout mButtonSync;
    private CustomAdapter mCustomAdapter;
    private ListView mListAwards;
    private ProgressDialog mProgressDialog;
    /**
     * Written by PostDownloadAwardsTask on a worker thread and read in showDialogs on the UI
     * thread. It is assigned only when that task receives an argument, so otherwise it keeps its
     * earlier value (false on a fresh activity).
     */
    private boolean mSyncSuccess;
    private BannerAdAdapter mBannerAd;
    private FSAdAdapter mFullScreenAd;
    /**
     * True between onPause and the next onResume, so the first onResume after onCreate does not
     * call resumeAd on an ad that was never paused.
     */
    private boolean mPaused;
    
    View.OnClickListener handler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A single shared listener; clicks from any view other than the sync button are
            // ignored.
            if (v.getId() == R.id.button_sync_awards)
            {
                syncAwards();
            }
        }
    };
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.awards);
        // Must come after setContentView because reset() looks views up by id, and before the next
        // line because it is what assigns mButtonSync.
        reset();
        mButtonSync.setOnClickListener(handler);

        // The integer resource is compared with enum ordinals, so it must hold the ordinal of a
        // Utils.SKU value. Only the two PlayBook SKUs get a visible back button; for other SKUs
        // mButtonBack stays null.
        int sku = this.getResources().getInteger(R.integer.sku);
        if (sku == Utils.SKU.PLAYBOOK_FULL.ordinal() || sku == Utils.SKU.PLAYBOOK_LITE.ordinal())
        {
            mButtonBack = (FrameLayout) findViewById(R.id.go_back);
            mButtonBack.setVisibility(View.VISIBLE);            
            mButtonBack.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    AwardsActivity.this.finish();
                }
            });   
        }

        // Before the banner is attached, the list gets 5dp side padding, 44dp top padding and a
        // 55dp bottom margin, then the base listener adds the ad view.
        AdDelegate.prepareBanner(this, AdDelegate.LOC_BANNER_AWARDS_LIST, new BannerAdPrepareListener(this) {

			@Override
			public void addAdViewToHierarchy(View adView) {
				// The showing activity is cast back to Activity so findViewById can be called on
				// it.
				Activity a = (Activity) mAdShowingActivity;
				
				ListView awardsList = (ListView) a.findViewById(R.id.awardsList);
				
				int padding = getDip(5);
				awardsList.setPadding(padding, getDip(44), padding, 0);
				
				// Assumes the list's layout params are margin params; the cast would fail for a
				// parent layout that does not supply them.
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) awardsList.getLayoutParams();
				mlp.setMargins(0, 0, 0, getDip(55));
				
				super.addAdViewToHierarchy(adView);
			}
            	
            });
        
  		// Preloaded now so that, when a sync finishes, mFullScreenAd.hasAd() in showDialogs can
  		// already be true.
  		AdDelegate.preloadFSAd(this, new FSAdPreloadListener(this), AdDelegate.LOC_FS_AWARDS_AFTER_SYNC);
    }

    @SuppressWarnings("unused")
	private int getDip(int pixels){
    	Resources r = getResources();
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, r.getDisplayMetrics());
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// resumeAd is called only when a real pause came before this resume.
    	if (mPaused) {
    		mBannerAd.resumeAd();
    	}
    	mPaused = false;
    }
    
    @Override
    protected void onPause()
    {
    	// The banner is paused before the superclass pause, and mPaused marks it for the next
    	// onResume.
    	mBannerAd.pauseAd();
    	mPaused = true;
    	super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
    	// The ad is removed before the activity is torn down.
    	mBannerAd.removeAd();
    	super.onDestroy();
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. The list is not rebuilt here, so
        // the change shows after the next reset().
        if (resultCode == LoginSignUpActivity.RESULT_USER_AUTHENTICATED) {
            PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);
            if (prefs.userIsLoggedIn())
            {
                SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(this);
                // Passes the now logged-in username to the database so awards stored without a
                // user can be updated for it.
                sql.updateUserlessAwards(prefs.getUsername());
            }
        }
    }

    /**
     * Rebuilds the rows and binds a new adapter to the awards list. Runs once in onCreate and
     * again at the end of every sync from showDialogs.
     */
    private void reset()
    {
        getAwards();
        mButtonSync = (FrameLayout) findViewById(R.id.button_sync_awards);
        mListAwards = (ListView) findViewById(R.id.awardsList);
        mCustomAdapter = new CustomAdapter(this, R.layout.row_custom, mAwards);
        ListView list = new ListView(this);
        list.setAdapter(mCustomAdapter);
        mListAwards.setAdapter(mCustomAdapter);
    }

    private void syncAwards()
    {
        PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);

        // Connectivity is checked first, so an offline user gets only a toast and is not sent to
        // the login screen.
        if (!Utils.hasConnectivity(this))
        {
            int msg = R.string.internet_required;
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        else if (prefs.userIsLoggedIn())
        {
            // The dialog opens before the chain starts; TaskGetStats.showDialogs removes it when
            // the last step ends.
            showDialog(DIALOG_SYNCING_AWARDS);
            new TaskSyncAwards().execute();
        }
        else
        {
            int msg = R.string.dialog_sync_multiplayer_req;
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            // After login succeeds, onActivityResult handles the result; the user must press sync
            // again to actually sync.
            showLoginSignup();
        }
    }

    private void showLoginSignup()
    {
    	Intent i = new Intent(this, LoginSignUpActivity.class);
        startActivityForResult(i, LoginSignUpActivity.REQUEST_LOGIN_SIGNUP);
    }

    /***
     * Begin Awards Methods
     */

    private boolean getAwards()
    {
        // A fresh list each call, in a fixed order: level, rank, high score, then the remaining
        // stored awards in the order the database returns them.
        mAwards = new ArrayList<CustomListItem>();

        AwardSystem awardSystem = ObjectRegistry.Instance().getAwardSystem(this);

        LevelSummary levelSummary = awardSystem.getLevelSummary();
        int level = levelSummary.Level;
        int points = levelSummary.Points;
        int highScore = awardSystem.getHighScore();

        // Groups thousands and always prints at least one digit; for example, 12345 becomes
        // "12,345" (the separator follows the default locale) and 0 becomes "0".
        DecimalFormat myFormatter = new DecimalFormat("#,##0");
        String strPoints = myFormatter.format(points);

        CustomListItem awardLevel = new CustomListItem(R.drawable.award_level, getString(R.string.level) + " " + level, strPoints + " " + getString(R.string.award_experience_points));
        mAwards.add(awardLevel);

        PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(this);
        // The rank comes from the ChallengeUserRank field, so the row reflects whatever the
        // preferences object holds when the list is rebuilt, such as after TaskGetStats updates
        // it.
        CustomListItem awardRank = new CustomListItem(AwardSystem.getIcon(prefs.ChallengeUserRank), getString(R.string.award_new_rank_title), AwardSystem.getRankName(prefs.ChallengeUserRank));
        mAwards.add(awardRank);

        String strHighScore = myFormatter.format(highScore);
        CustomListItem awardHighScore = new CustomListItem(R.drawable.award_high_score, getString(R.string.award_title_high_score) + ": " + strHighScore, "");
        mAwards.add(awardHighScore);

        // Stays null when logged out, and null is what the database query receives in that case.
        String username = null;
        if (prefs.userIsLoggedIn()) username = prefs.getUsername();

        SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(this);

        ArrayList<Award> awards = sql.getAwards(username);

        for (Award award : awards)
        {
            int awardType = award.getType();

            // High score, level and rank awards are shown by the fixed rows above
            if (awardType == AwardSystem.TYP_HIGH_SCORE ||
                awardType == AwardSystem.TYP_NEW_LEVEL ||
                awardType == AwardSystem.TYP_RANK_01 ||
                awardType == AwardSystem.TYP_RANK_02 ||
                awardType == AwardSystem.TYP_RANK_03 ||
                awardType == AwardSystem.TYP_RANK_04 ||
                awardType == AwardSystem.TYP_RANK_05 ||
                awardType == AwardSystem.TYP_RANK_06 ||
                awardType == AwardSystem.TYP_RANK_07 ||
                awardType == AwardSystem.TYP_RANK_08 ||
                awardType == AwardSystem.TYP_RANK_09 ||
                awardType == AwardSystem.TYP_RANK_10
            )
            {
                continue;
            }

            CustomListItem item = convertAward(award);
            mAwards.add(item);
        }

        return true;
    }

    private CustomListItem convertAward(Award award)
    {
        // The setters return the item, which allows the chained calls below.
        CustomListItem clItem = new CustomListItem();
        int quantity = award.getQuantity();

        int awardType = award.getType();

        // The description is "x" plus the quantity only when the quantity is positive; for
        // example, 3 gives "x3", while 0 or a negative quantity gives an empty description.
        clItem.setImageResource(getAwardIcon(awardType))
                .setTitle(getAwardTitle(awardType))
                .setDescription((quantity > 0 ? "x" + quantity: ""));

        return clItem;
    }

    private String getAwardTitle(int awardType)
    {
        // A nested ternary chain where the first matching type wins. Threshold titles start with a
        // space, so TYP_HIGH_SCORING_1500 gives " 1500+ " followed by the localized string. All
        // ten rank types share one title, and any unlisted type gives an empty title.
        return (awardType == AwardSystem.TYP_HIGH_SCORE ? getString(R.string.award_title_high_score) :
                    (awardType == AwardSystem.TYP_NEW_LEVEL ? getString(R.string.award_title_level) :
                            (awardType == AwardSystem.TYP_HIGH_SCORING_2000 ? " 2000+ " + getString(R.string.award_title_high_scoring) :
                    		(awardType == AwardSystem.TYP_HIGH_SCORING_1500 ? " 1500+ " + getString(R.string.award_title_high_scoring) :
                            (awardType == AwardSystem.TYP_HIGH_SCORING_1200 ? " 1200+ " + getString(R.string.award_title_high_scoring) :
                            (awardType == AwardSystem.TYP_HIGH_SCORING_1000 ? " 1000+ " + getString(R.string.award_title_high_scoring) :
                            (awardType == AwardSystem.TYP_HIGH_SCORING_750 ? " 750+ " + getString(R.string.award_title_high_scoring) :
                            (awardType == AwardSystem.TYP_HIGH_SCORING_500 ? " 500+ " + getString(R.string.award_title_high_scoring) :
                            (awardType == AwardSystem.TYP_LETTERS_6 ? " 6-" + getString(R.string.award_title_n_letter_word) :
                                    (awardType == AwardSystem.TYP_LETTERS_7 ? " 7-" + getString(R.string.award_title_n_letter_word) :
                                            (awardType == AwardSystem.TYP_LETTERS_8 ? " 8-" + getString(R.string.award_title_n_letter_word) :
                                                    (awardType == AwardSystem.TYP_LETTERS_9 ? " 9-" + getString(R.string.award_title_n_letter_word) :
                                                            (awardType == AwardSystem.TYP_LETTERS_10 ? " 10-" + getString(R.string.award_title_n_letter_word) :
                                                            		(awardType == AwardSystem.TYP_COMPLETE_25 ? " 25%-" + getString(R.string.award_percent_completed):
                                                                    (awardType == AwardSystem.TYP_COMPLETE_30 ? " 30%-" + getString(R.string.award_percent_completed):
                                                                    (awardType == AwardSystem.TYP_COMPLETE_35 ? " 35%-" + getString(R.string.award_percent_completed):
                                                                    (awardType == AwardSystem.TYP_COMPLETE_40 ? " 40%-" + getString(R.string.award_percent_completed):
                                                                    (awardType == AwardSystem.TYP_COMPLETE_50 ? " 50%-" + getString(R.string.award_percent_completed):
                                                                    (awardType == AwardSystem.TYP_COMPLETE_75 ? " 75%-" + getString(R.string.award_percent_completed):
                                                                    (awardType == AwardSystem.TYP_COMPLETE_90 ? " 90%-" + getString(R.string.award_percent_completed):
                                                                    (awardType == AwardSystem.TYP_COMPLETE_100 ? " 100%-" + getString(R.string.award_percent_completed):
                                                                    (awardType == AwardSystem.TYP_RANK_01 ||
                                                                            awardType == AwardSystem.TYP_RANK_02 ||
                                                                            awardType == AwardSystem.TYP_RANK_03 ||
                                                                            awardType == AwardSystem.TYP_RANK_04 ||
                                                                            awardType == AwardSystem.TYP_RANK_05 ||
                                                                            awardType == AwardSystem.TYP_RANK_06 ||
                                                                            awardType == AwardSystem.TYP_RANK_07 ||
                                                                            awardType == AwardSystem.TYP_RANK_08 ||
                                                                            awardType == AwardSystem.TYP_RANK_09 ||
                                                                            awardType == AwardSystem.TYP_RANK_10) ? getString(R.string.award_new_rank_title) :
                                                                    "")))))))))))))))))))));
    }

    private int getAwardIcon(int awardType)
    {
        // Maps each award type to its drawable, with award_star as the fallback for any unlisted
        // type. TYP_HIGH_SCORING_2000 uses the star drawable rather than an award_points image.
        return (awardType == AwardSystem.TYP_HIGH_SCORE ? R.drawable.award_high_score :
                    (awardType == AwardSystem.TYP_NEW_LEVEL ? R.drawable.award_level :
                        (awardType == AwardSystem.TYP_HIGH_SCORING_2000 ? R.drawable.star :
                        (awardType == AwardSystem.TYP_HIGH_SCORING_1500 ? R.drawable.award_points_1500 :
                        (awardType == AwardSystem.TYP_HIGH_SCORING_1200 ? R.drawable.award_points_1200 :
                        (awardType == AwardSystem.TYP_HIGH_SCORING_1000 ? R.drawable.award_points_1000 :
                        (awardType == AwardSystem.TYP_HIGH_SCORING_750 ? R.drawable.award_points_750 :
                        (awardType == AwardSystem.TYP_HIGH_SCORING_500 ? R.drawable.award_points_500 :
                        (awardType == AwardSystem.TYP_LETTERS_6 ? R.drawable.award_letters_06 :
                            (awardType == AwardSystem.TYP_LETTERS_7 ? R.drawable.award_letters_07 :
                                (awardType == AwardSystem.TYP_LETTERS_8 ? R.drawable.award_letters_08 :
                                    (awardType == AwardSystem.TYP_LETTERS_9 ? R.drawable.award_letters_09 :
                                        (awardType == AwardSystem.TYP_LETTERS_10 ? R.drawable.award_letters_10 :
                                                (awardType == AwardSystem.TYP_RANK_01 ? R.drawable.rank_01 :
                                                    (awardType == AwardSystem.TYP_RANK_02 ? R.drawable.rank_02 :
                                                        (awardType == AwardSystem.TYP_RANK_03 ? R.drawable.rank_03 :
                                                            (awardType == AwardSystem.TYP_RANK_04 ? R.drawable.rank_04 :
                                                                (awardType == AwardSystem.TYP_RANK_05 ? R.drawable.rank_05 :
                                                                    (awardType == AwardSystem.TYP_RANK_06 ? R.drawable.rank_06 :
                                                                        (awardType == AwardSystem.TYP_RANK_07 ? R.drawable.rank_07 :
                                                                            (awardType == AwardSystem.TYP_RANK_08 ? R.drawable.rank_08 :
                                                                                (awardType == AwardSystem.TYP_RANK_09 ? R.drawable.rank_09 :
                                                                                    (awardType == AwardSystem.TYP_RANK_10 ? R.drawable.rank_10 :
                                                                                        (awardType == AwardSystem.TYP_COMPLETE_25 ? R.drawable.award_percent_25 :
                                                                                        (awardType == AwardSystem.TYP_COMPLETE_30 ? R.drawable.award_percent_30 :
                                                                                        (awardType == AwardSystem.TYP_COMPLETE_35 ? R.drawable.award_percent_35 :
                                                                                        (awardType == AwardSystem.TYP_COMPLETE_40 ? R.drawable.award_percent_40 :
                                                                                        (awardType == AwardSystem.TYP_COMPLETE_50 ? R.drawable.award_percent_50 :
                                                                                        (awardType == AwardSystem.TYP_COMPLETE_75 ? R.drawable.award_percent_75 :
                                                                                        (awardType == AwardSystem.TYP_COMPLETE_90 ? R.drawable.award_percent_90 :
                                                                                        (awardType == AwardSystem.TYP_COMPLETE_100 ? R.drawable.award_percent_100 :
                                                                                                R.drawable.award_star)))))))))))))))))))))))))))))));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Only the sync id produces a dialog; any other id returns null.
        switch(id) {
            case DIALOG_SYNCING_AWARDS:
                dialog = new ProgressDialog(this);

                String msg = "Uploading New Awards From Your Device...";
                ((ProgressDialog)dialog).setMessage(msg);
                // Cancelling closes the dialog but does not stop the task chain, which keeps
                // setting messages on mProgressDialog.
                dialog.setCancelable(true);
                dialog.show();
                // Kept so the chained tasks can change the message; they null-check it in case no
                // dialog was created.
                mProgressDialog = (ProgressDialog) dialog;
                break;
            default:
                dialog = null;
        }
        return dialog;
    }


    /**
     * First step of the sync chain. Each onPostExecute runs on the UI thread and starts the next
     * task, so the four steps run strictly one after another.
     */
    public class TaskSyncAwards extends AsyncTask<Void, Void, Void>
    {

        protected Void doInBackground(Void... credentials) {
            Context context = AwardsActivity.this;

            AwardSystem awardSys = ObjectRegistry.Instance().getAwardSystem(context);
            // The upload result is not checked, so the chain continues to the download step either
            // way.
            awardSys.uploadAwards();
            return null;
        }

        protected void onPostExecute(Void result) {

            if (mProgressDialog != null) mProgressDialog.setMessage("Downloading Any Other Awards...");

            new DownloadAwards().execute();
        }
    }

    /**
     * Second step: fetches awards from the server as a JSON array and hands it to the third step.
     */
    private class DownloadAwards extends AsyncTask<Void, Void, JSONArray>
    {

        protected void onPostExecute(JSONArray result) {

            if (mProgressDialog != null) mProgressDialog.setMessage("Updating All Awards Locally...");

            // The result is passed as-is, including null, and arrives as awardsArray[0] in the
            // next task.
            new PostDownloadAwardsTask().execute(result);
        }

        @Override
        protected JSONArray doInBackground(Void... credentials) {
            Context context = AwardsActivity.this;
            AwardSystem awardSys = ObjectRegistry.Instance().getAwardSystem(context);
            return awardSys.downloadAwards();
        }
    }

    private class PostDownloadAwardsTask extends AsyncTask<JSONArray, Void, Void>
    {

        protected void onPostExecute(Void params) {

            if (mProgressDialog != null) mProgressDialog.setMessage("Updating User Stats...");

            new TaskGetStats().execute();
        }

        @Override
        protected Void doInBackground(JSONArray... awardsArray) {

            // This is the varargs array, and execute(result) always supplies exactly one element,
            // so the check passes even when that element is null.
            if (awardsArray != null && awardsArray.length != 0)
            {
                Context context = AwardsActivity.this;
                AwardSystem awardSys = ObjectRegistry.Instance().getAwardSystem(context);
                // AsyncTask makes writes made in doInBackground visible to onPostExecute, and
                // showDialogs reads this value later in the chain on the UI thread.
                mSyncSuccess = awardSys.postDownloadAwards(awardsArray[0]);
            }

            return null;
        }
    }

    /**
     * Final step: refreshes the user's challenge stats into the preferences, then ends the sync UI
     * through showDialogs.
     */
    class TaskGetStats extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            ChallengePacket packet = null;

            Context context = AwardsActivity.this;

            // Connectivity is checked again here; when offline, the packet stays null and
            // onPostExecute goes straight to showDialogs.
            if (!Utils.hasConnectivity(context))
            {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AwardsActivity.this, R.string.internet_required, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else
            {
                ChallengeSystem chSys = ObjectRegistry.Instance().getChallengeSystem(AwardsActivity.this);
                packet = chSys.getNotificationPacket();
            }

            return packet;
        }

        @Override
        protected void onPostExecute(Object result) {

            // A null result skips the preference update. Every path below calls showDialogs
            // exactly once: on success, on an Exception (then returns), or on any other Throwable
            // (then rethrows).
            if (result == null) showDialogs();
            else {
				try {
			        ChallengePacket packet = (ChallengePacket)result;
			
			        Context context = AwardsActivity.this;
			        PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(context);
			
			        // Four values are copied from the packet, then loadPrefs is called on the
			        // preferences object.
			        prefs.setUserRank(packet.getUserRank());
			        prefs.setMultiplayerWins(packet.getMultiplayerWins());
			        prefs.setNextRank(packet.getNextRank());
			        prefs.setLastChallenge(packet.getLastChallenge());
			
			        prefs.loadPrefs();
				} catch (Exception e) {
					showDialogs();
					return;
				} catch (Throwable e) {
					showDialogs();
					throw e;
				}
				showDialogs();
            }
        }
        
        /**
         * Ends the sync UI: removes the progress dialog, rebuilds the list so the synced awards
         * appear, then flashes the outcome.
         */
        private void showDialogs() {
            removeDialog(DIALOG_SYNCING_AWARDS);
            reset();
            // Built up front so it can be shown either right away or later by ShowFSAdListener
            // once the ad flow ends.
            FlashDelegate successFlash = new FlashDelegate(AwardsActivity.this, R.string.flash_awards_sync_success, R.drawable.rank_01);
            
            // On success with an ad ready, the flash is deferred to the ad listener. On success
            // with no ad, it shows directly. If the sync did not succeed, a failure flash without
            // an icon shows instead.
            if (mSyncSuccess && mFullScreenAd.hasAd()){
            	mFullScreenAd.showFSAd(AwardsActivity.this, new ShowFSAdListener(this, successFlash));
            }
            else if (mSyncSuccess) successFlash.show(500);
            else new FlashDelegate(AwardsActivity.this, R.string.flash_awards_sync_fail).show(500);
        }
    }

	/**
	 * Accessors for the ad adapters. Nothing in this class assigns them, so the ad code must set
	 * them through these setters.
	 */
	public BannerAdAdapter getmBannerAd() {
		return mBannerAd;
	}

	public void setmBannerAd(BannerAdAdapter mBannerAd) {
		this.mBannerAd = mBannerAd;
	}

	public FSAdAdapter getmFullScreenAd() {
		return mFullScreenAd;
	}

	public void setmFullScreenAd(FSAdAdapter mFullScreenAd) {
		this.mFullScreenAd = mFullScreenAd;
	}
}

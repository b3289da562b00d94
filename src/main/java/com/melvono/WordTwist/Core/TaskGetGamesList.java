/*
 * Loads the challenge list from ChallengeSystem on a background thread and hands the JSONArray to
 * a completion listener on the UI thread. An activity dialog can be shown while it runs.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.os.AsyncTask;

import org.json.JSONArray;

public class TaskGetGamesList extends AsyncTask<Void, Void, JSONArray> {
    private Activity mActivity;
    private int mDialogId;
    private boolean mFilterActive;
    private AsyncTaskCompleteListener<JSONArray> mCompleteListener;

    public TaskGetGamesList(Activity activity, int dialogId, boolean filterActive,
            AsyncTaskCompleteListener<JSONArray> listener) {
        super();
        mActivity = activity;
        mDialogId = dialogId;
        mFilterActive = filterActive;
        mCompleteListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A dialogId of zero or below means no dialog. The same check in onPostExecute keeps the
        // show and the remove paired.
        if (mDialogId > 0) {
            mActivity.showDialog(mDialogId);
        }
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        ChallengeSystem challengeSystem = ObjectRegistry.Instance().getChallengeSystem(mActivity);
        return challengeSystem.getChallenges(mFilterActive);
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        if (mDialogId > 0) {
            mActivity.removeDialog(mDialogId);
        }
        // The result is passed through unchecked, so a null from getChallenges reaches the
        // listener.
        mCompleteListener.onComplete(result);
    }
}

/*
 * Posts the text typed into a share dialog to the user's Facebook feed. doInBackground only builds
 * a POST request to me/feed for the active session and wraps it in a RequestAsyncTask.
 * onPostExecute starts that task and closes both dialogs. The callback later logs the outcome and
 * shows a toast on success.
 */
package com.melvono.WordTwist.Core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;

public class TaskFbPublishToStream extends AsyncTask<Dialog, Void, RequestAsyncTask> {
    private final static String TAG = "TaskFbPublishToStream";

    private ProgressDialog mProgressDialog;
    private Game mGame;
    private CustomDialog mFbShareDialog;

    public TaskFbPublishToStream(Game game) {
        super();
        mGame = game;
    }

    @Override
    protected RequestAsyncTask doInBackground(Dialog... params) {
        // params must hold the share CustomDialog first and the ProgressDialog second; other types
        // fail these casts.
        mFbShareDialog = (CustomDialog) params[0];
        mProgressDialog = (ProgressDialog) params[1];
        Bundle postParams = new Bundle();
        String message = mFbShareDialog.getEditText();
        Request.Callback callback = new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                // Errors are only logged, so the user sees a toast only on success.
                if (response.getError() != null) {
                    Log.d(TAG, response.getError().getErrorMessage());
                } else {
                    Log.d(TAG, "FB publish response=" + response.toString());
                    mGame.showToast(R.string.fb_toast_post_to_wall_success, Toast.LENGTH_SHORT);
                }
            }
        };
        Session session = Session.getActiveSession();
        postParams.putString("message", message);
        Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
        return new RequestAsyncTask(request);
    }

    @Override
    protected void onPostExecute(RequestAsyncTask result) {
        // execute starts a separate async task and returns at once, so the dialogs close without
        // waiting for the post to finish.
        result.execute();
        mProgressDialog.dismiss();
        mGame.removeDialog(Game.DIALOG_POST_FB);
    }

}

/*
 * Fetches the user's challenge notification packet off the UI thread and copies the rank, win
 * count and next rank into preferences.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.os.AsyncTask;

public class TaskCheckChallenges extends AsyncTask<Void, Void, ChallengePacket> {
    private Context mContext;
    private Game mGame;

    public TaskCheckChallenges(Context context, Game game) {
        super();
        mContext = context;
        mGame = game;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This dialog is removed first in onPostExecute, before the result is checked.
        mGame.showGameDialog(Game.DIALOG_FETCHING_USER_DATA);
    }

    @Override
    protected ChallengePacket doInBackground(Void... params) {
        ChallengeSystem challengeSys = ObjectRegistry.Instance().getChallengeSystem(mContext);
        return challengeSys.getNotificationPacket();
    }

    @Override
    protected void onPostExecute(ChallengePacket result) {
        // Exceptions are swallowed, and any preference set before the throw keeps its new value.
        try {
            mGame.removeGameDialog(Game.DIALOG_FETCHING_USER_DATA);
            // A null packet skips the update and leaves the stored values as they were.
            if (result != null) {
                PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
                prefs.setUserRank(result.getUserRank());
                prefs.setMultiplayerWins(result.getMultiplayerWins());
                prefs.setNextRank(result.getNextRank());
            }
        } catch (Exception ex) {
        }
    }
}

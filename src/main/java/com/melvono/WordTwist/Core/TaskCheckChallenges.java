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
        // Dialog id 120 must match the one removed in onPostExecute.
        mGame.showGameDialog(120);
    }

    @Override
    protected ChallengePacket doInBackground(Void... params) {
        ChallengeSystem challengeSys = ObjectRegistry.Instance().getChallengeSystem(mContext);
        ChallengePacket packet = challengeSys.getNotificationPacket();
        return packet;
    }

    @Override
    protected void onPostExecute(ChallengePacket result) {
        try {
            // A null packet leaves the stored rank, wins and next rank unchanged; any exception
            // while saving them is swallowed.
            mGame.removeGameDialog(120);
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

/*
 * Sends a new challenge built from a GameSummary in the background and updates the UI based on the
 * result code. On success, a Facebook invite posts an invitation. A named opponent is stored in
 * the local opponent lists instead, and an opponent named random also raises the random-challenge
 * count. The challenge screen then hides and the summary screen marks the challenge as sent. An
 * unknown or invalid user gets one toast, and any other failure gets another.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class TaskSendChallenge extends AsyncTask<GameSummary, Void, Integer> {
    private Context mContext;
    private Activity mActivity;

    private Game mGame;

    private GameSummary _gameSummary;

    public TaskSendChallenge(Context context, Activity activity, Game game) {
        super();
        mContext = context;
        mActivity = activity;
        mGame = game;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mGame.showGameDialog(Game.DIALOG_SENDING_CHALLENGE);
    }

    @Override
    protected Integer doInBackground(GameSummary... data) {
        // Kept in a field so onPostExecute can read the opponent details after the background
        // call.
        _gameSummary = data[0];
        ChallengeSystem challengeSys = new ChallengeSystem(mContext);
        return challengeSys.createChallenge(_gameSummary);
    }

    @Override
    protected void onPostExecute(Integer result) {
        mGame.removeGameDialog(Game.DIALOG_SENDING_CHALLENGE);

        try {
            // Comparing the Integer to an int constant unboxes it. A null result throws here and
            // lands in the catch below, which only prints the trace.
            if (result == ConnectionUtils.RESULT_CHALLENGE_SUCCESS) {
                // Get Preferences
                PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
                if (_gameSummary.isFbInvite()) {
                    String fbId = _gameSummary.getFacebookId();
                    FBFriends fbFriends = new FBFriends(mActivity);
                    fbFriends.postInvitation(fbId, mContext);
                } else {
                    String opponentName = _gameSummary.getOpponentName();
                    int opponentRank = _gameSummary.getOpponentRank();

                    // Add the friend to my opponent list
                    if (opponentName.length() >= 3 && !_gameSummary.isFbInvite()) {
                        SQLiteManager sql = ObjectRegistry.Instance().getSQLiteManager(mContext);
                        sql.insertOpponent(opponentName);
                        sql.insertOpponent(prefs.getUsername(), opponentName, opponentRank);
                    }

                    // If the user just finished a challenge against random, increment the random challenge count
                    if (opponentName.toLowerCase().equals("random")) {
                        prefs.incrRandomChallenge(1);
                    }
                }
                // Head back to the home page and update the UI to reflect the sent challenge

                // Hide the ChallengeScreen
                GameChallengeScreen cs = ObjectRegistry.Instance().getGameChallengeScreen(mContext, mGame);
                cs.hide();

                // Update the GameSummaryScreen
                GameSummaryScreen ss = ObjectRegistry.Instance().getGameSummaryScreen(mContext, mGame, null);
                ss.onChallengeSent();
                ss.setStatus(R.string.dialog_challenge_successful);
            } else if (result == ConnectionUtils.RESULT_USER_DNE || result == ConnectionUtils.RESULT_INVALID_USERNAME) {
                mGame.showToast(R.string.dialog_unknown_user, Toast.LENGTH_SHORT);
            } else {
                mGame.showToast(R.string.dialog_challenge_failed, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

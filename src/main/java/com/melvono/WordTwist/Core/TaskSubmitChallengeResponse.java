/*
 * Submits the player's response to a challenge in the background. Afterwards, if the game is
 * paused, it flashes the match result with a rematch button. The result code picks a loss, win or
 * tie message, which is formatted with the opponent's name and shown with the icon for the
 * opponent's rank. The flash is shown and handed to Game through setGameFlash only while the game
 * summary screen is visible.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

public class TaskSubmitChallengeResponse extends AsyncTask<GameSummary, Void, Integer> {
    private Context mContext;

    private Game mGame;

    private GameSummary mGameSummary;

    public TaskSubmitChallengeResponse(Context context, Game game) {
        super();
        mContext = context;
        mGame = game;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mGame.showGameDialog(Game.DIALOG_SENDING_RESPONSE);
    }

    @Override
    protected Integer doInBackground(GameSummary... params) {
        // Stored for onPostExecute, which falls back to an empty name and rank 1 when it is null.
        mGameSummary = params[0];
        // Submit the challenge response
        ConnectionUtils connUtils = ObjectRegistry.Instance().getConnectionUtils(mContext);
        return connUtils.sendChallengeResponse(mGameSummary);
    }

    @Override
    protected void onPostExecute(Integer result) {
        mGame.removeGameDialog(Game.DIALOG_SENDING_RESPONSE);

        // Only show the result of the game while the Game is paused
        if (mGame.isPaused()) {
            int iconResource;
            String formatString;
            String opponentName;
            int opponentRank;
            if (mGameSummary != null) {
                opponentName = mGameSummary.getOpponentName();
                opponentRank = mGameSummary.getOpponentRank();
            } else {
                opponentName = "";
                opponentRank = 1;
            }
            iconResource = AwardSystem.getIcon(opponentRank);
            switch (result) {
            // The player is the destination here: a source win shows the loss message, and a
            // destination win shows the win message.
            case ChallengeSystem.RESULT_SRC_WINS:
                formatString = mContext.getString(R.string.alert_loss_message);
                break;
            case ChallengeSystem.RESULT_DEST_WINS:
                formatString = mContext.getString(R.string.alert_win_message);
                break;
            case ChallengeSystem.RESULT_TIE_GAME:
                formatString = mContext.getString(R.string.alert_tie_message);
                break;
            // Any other code returns here, so no flash is shown.
            default:
                return;
            }

            // String.format fills in the opponent's name, then Html.fromHtml renders any markup
            // the message holds.
            Spanned message = Html.fromHtml(String.format(formatString, opponentName));
            // Flash Message to Send a Rematch
            FlashDelegate flash = new FlashDelegate(mGame);
            flash.setMessage(message);
            flash.setIcon(iconResource);
            // The rematch button is sized through Utils.getDip from 140 by 50, and a tap calls
            // createRematch.
            flash.setCallToAction(R.drawable.button_orange, R.string.rematch, new FlashDelegate.ctaButtonWrapper() {

                @Override
                public void onClick(View v) {
                    mGame.createRematch();
                }
            }, Utils.getDip(mGame, 140), Utils.getDip(mGame, 50));

            boolean summaryVisible = ObjectRegistry.Instance().getGameSummaryScreen(mContext, mGame, null).isVisible();
            // When the summary screen is hidden, the flash is built but never shown or stored.
            if (summaryVisible) {
                flash.show(400);
                mGame.setGameFlash(flash);
            }
        }
    }
}

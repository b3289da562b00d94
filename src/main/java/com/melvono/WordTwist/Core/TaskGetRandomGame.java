package com.melvono.WordTwist.Core;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetRandomGame extends AsyncTask<Object, Object, String> {
    private Context mContext;
    private Game mGame;

    public TaskGetRandomGame(Context context, Game game) {
        super();
        mContext = context;
        mGame = game;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mGame.showGameDialog(Game.DIALOG_GETTING_RANDOM_GAME);
    }

    @Override
    protected String doInBackground(Object... params) {
        ChallengeSystem challengeSystem = ObjectRegistry.Instance().getChallengeSystem(mContext);
        return challengeSystem.getRandomGame();
    }

    @Override
    protected void onPostExecute(String result) {
        mGame.removeGameDialog(Game.DIALOG_GETTING_RANDOM_GAME);
        PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
        // Null means the fetch failed, 610 means no random game is waiting, and any other text is
        // parsed as a game. A different integer fails JSON parsing and is reported like a failed fetch.
        if (result == null) {
            Toast.makeText(mContext, "Error Getting a Random Game", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isInteger(result)
                && Integer.parseInt(result) == ConnectionUtils.RESULT_NO_RANDOM_AVAILABLE) {
            // No random game is available, so start a new random challenge
            mGame.initiateRandomChallenge();
        } else {
            // Setup a game based on the json received
            try {
                JSONObject jsonGame = new JSONObject(result);
                GameSpec gameSpec = new GameSpec(jsonGame);
                // If the game was successfully fetched
                // Increment the number of games played against Random
                prefs.incrRandomChallenge(1);
                gameSpec.setRandom(true);
                mGame.startNewGame(gameSpec);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "Error Getting a Random Game", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

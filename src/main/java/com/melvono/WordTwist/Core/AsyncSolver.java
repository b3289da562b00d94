/*
 * Builds a new game off the UI thread. It loads the preferences and draws random square grids of
 * the configured size until the solver finds enough words for the game mode. It then packs the
 * last grid and its word table into a GameSpec, which onPostExecute hands to ObjectRegistry. The
 * first execute argument must be a Context.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Hashtable;

public class AsyncSolver extends AsyncTask<Context, String, GameSpec>
{
	@Override
	protected GameSpec doInBackground(Context... params)
	{
		Context context = params[0];
		SolutionAlgorithm solver = ObjectRegistry.Instance().getSolutionAlgorithm(context);
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(context);
		prefs.loadPrefs();
		int minWordsForGame = getMinWords(prefs.GameMode);
		Hashtable<String, Integer> allWords = null;
		char[][] letterArray = null;
		
		// Keep generating grids until one has enough words
		for(int words = 0; words < minWordsForGame; words = allWords.size())
		{
			letterArray = Utils.CreateRandomGrid(prefs.GridSize);
			allWords = solver.solve(letterArray, prefs.GridSize,  prefs.GridSize);
		}
		
		String letterGrid = Utils.ConvertGridToString(letterArray, prefs.GridSize);
		
		GameSpec gameSpec = new GameSpec();
		gameSpec.setAllWordsSolution(allWords);
		gameSpec.setLetterArray(letterGrid);
		gameSpec.setMode(prefs.GameMode);
		return gameSpec;
	}
	
    @Override
    protected void onPostExecute(GameSpec result)
    {
        ObjectRegistry.Instance().setSolvedGame(result);
    }
    
    private int getMinWords(int gameMode)
    {
		int minWords = 0;
		// Modes not listed here get 0.
		switch(gameMode)
		{
		    case PreferenceSystem.GAME_MODE_3x3_QUICK: minWords = 15; break;
			case PreferenceSystem.GAME_MODE_4x4_REGULAR: case PreferenceSystem.GAME_MODE_4x4_TIME_PRESSURE: case PreferenceSystem.GAME_MODE_4x4_TIME_UNLIMITED: minWords = 50; break;
			case PreferenceSystem.GAME_MODE_5x5_REGULAR: case PreferenceSystem.GAME_MODE_5x5_TIME_UNLIMITED: minWords = 120; break;
		}    	
		return minWords;
    }
}

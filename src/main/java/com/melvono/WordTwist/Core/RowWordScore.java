package com.melvono.WordTwist.Core;

/**
 * Class describes the score for a word
 */
public class RowWordScore
{
	/**
	 * ResultsAdapter draws rows with Found set in cyan.
	 */
	public String Word;
	public int Score;
	public boolean Found;
	
	public RowWordScore(String word, int score, boolean found)
	{
		this.Word = word;
		this.Score = score;
		this.Found = found;
	}
}

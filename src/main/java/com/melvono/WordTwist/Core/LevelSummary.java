/*
 * Plain holder of a level number and its point totals; every field starts at zero.
 */
package com.melvono.WordTwist.Core;

public class LevelSummary
{
	public LevelSummary()
	{
		Level = 0;
		Points = 0;
		LastLevelPoints = 0;
		NextLevelPoints = 0;
	}
	
	public int Level;
	public int Points;
	public int LastLevelPoints;
	public int NextLevelPoints;
}

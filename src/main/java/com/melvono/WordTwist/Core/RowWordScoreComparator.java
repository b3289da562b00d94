/*
 * Sorts RowWordScore rows by Score, highest first, by subtracting the first score from the second.
 */
package com.melvono.WordTwist.Core;

import java.util.Comparator;

public class RowWordScoreComparator implements Comparator <RowWordScore> {

	@Override
	public int compare(RowWordScore first, RowWordScore second) {
		// Descending sort
		return second.Score - first.Score;
	}
}

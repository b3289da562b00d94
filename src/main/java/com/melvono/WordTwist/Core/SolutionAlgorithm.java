/*
 * Finds every dictionary word that can be traced on a letter grid by stepping between adjacent
 * tiles, diagonals included, without reusing a tile. solve makes sure the shared dictionary
 * exists, then starts a depth-first Search from each cell. Search asks the dictionary whether the
 * path so far is a word, a prefix or both, and stops when it is neither. Found words go into the
 * static found table together with a bitmask of the tiles used, which is why solve is
 * synchronized.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;

import java.util.Hashtable;

public class SolutionAlgorithm {

	/**
	 * Maps each word to the tile bitmask of the first path that spelled it; solve replaces it at
	 * the start of each call.
	 */
	private static Hashtable<String, Integer> found;
	private static int MIN_LENGTH = 3;
	private static int MAX_LENGTH = 12;

	private static byte FULL_ONLY = DictionarySystem.FULL_ONLY;
	private static byte FULL_PARTIAL = DictionarySystem.FULL_PARTIAL;
	private static byte PARTIAL_ONLY = DictionarySystem.PARTIAL_ONLY;

	private Context mContext;

	public SolutionAlgorithm(Context context) {
		mContext = context;
	}

	public synchronized Hashtable<String, Integer> solve(
			char[][] letterArray, int height, int width) {
		if (ObjectRegistry.Instance().dictionary == null)
			ObjectRegistry.Instance().dictionary = new DictionarySystem(mContext);
		found = new Hashtable<String, Integer>();
		boolean[][] checked = new boolean[height][width];

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				Search(letterArray, x, y, width, height, "", checked);
			}
		}
		return found;
	}

	static void Search(char[][] array, int x, int y, int width, int height,
			String build, boolean[][] checked) {
		if (x < width && x >= 0) {
			if (y < height && y >= 0) {
				if (!checked[x][y]) {
					String letter;
					// A Q tile contributes QU, so it adds two letters toward the length limits
					// checked below.
					if (array[x][y] == 'Q')
						letter = "QU";
					else
						letter = String.valueOf(array[x][y]);
					String pass = build + letter;
					byte checkResult = ObjectRegistry.Instance().dictionary
							.checkWord(pass);
					// Results above zero mean the string is a word, a prefix of longer words, or
					// both; FULL_PARTIAL runs both branches.
					if (checkResult > 0) {
						if ((checkResult == FULL_PARTIAL)
								| (checkResult == FULL_ONLY)) {
							boolean isNew = !found.containsKey(pass);
							isNew &= (pass.length() >= MIN_LENGTH);
							isNew &= (pass.length() <= MAX_LENGTH);
							if (isNew) {
								// The current tile is marked only while the mask is taken, so the
								// mask covers the whole path without changing the caller's array.
								boolean old = checked[x][y];
								checked[x][y] = true;
								Integer active = activeTilesToInt(checked,
										height, width);
								checked[x][y] = old;
								found.put(pass, active);
							}
						}
						if ((checkResult == PARTIAL_ONLY)
								| (checkResult == FULL_PARTIAL)) {
							// Each branch works on its own copy of the used-tile array, so marks
							// made deeper in one path never block sibling paths.
							boolean[][] cov = new boolean[height][width];
							for (int cx = 0; cx < width; cx++) {
								for (int cy = 0; cy < height; cy++) {
									cov[cx][cy] = checked[cx][cy];
								}
							}
							cov[x][y] = true;
							Search(array, x, y + 1, width, height, pass, cov);
							Search(array, x + 1, y + 1, width, height, pass,
									cov);
							Search(array, x + 1, y, width, height, pass, cov);
							Search(array, x + 1, y - 1, width, height, pass,
									cov);
							Search(array, x, y - 1, width, height, pass, cov);
							Search(array, x - 1, y - 1, width, height, pass,
									cov);
							Search(array, x - 1, y, width, height, pass, cov);
							Search(array, x - 1, y + 1, width, height, pass,
									cov);
						}
					}
				}
			}
		}
	}

	/**
	 * Packs the grid into bits: outer index i and inner index j map to bit i·n + j, where n is the
	 * inner count; on a 4×4 grid, tile [1][2] sets bit 6, value 64.
	 */
	private static Integer activeTilesToInt(boolean[][] array, int width,
			int height) {
		int result = 0;
		int count = 0;
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++) {
				result |= (array[i][j] ? 1 : 0) << count;
				count++;
			}
		return result;
	}
}

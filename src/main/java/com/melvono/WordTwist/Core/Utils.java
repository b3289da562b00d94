package com.melvono.WordTwist.Core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.Random;

public class Utils {

	/**
	 * The ordinals are compared with R.integer.sku, so the order must not change.
	 */
	public enum SKU { AMAZON_FULL, AMAZON_LITE, GOOGLE_PLAY_FULL, GOOGLE_PLAY_LITE, PLAYBOOK_FULL, PLAYBOOK_LITE }

	/**
	 * Letter weights for A to Z, after the letter frequencies of English dictionary words, so
	 * that random grids hold many words. 'Q' stands for the Qu tile.
	 */
	private static final int[] LETTER_WEIGHTS = { 85, 21, 45, 34, 112, 18, 25, 30, 75, 2, 11, 55, 30,
		67, 72, 32, 2, 76, 57, 70, 36, 10, 13, 3, 18, 3 };
	private static final Random sRandom = new Random();

	public static boolean hasConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Reads the stored purchase flag with the key and default of PreferenceSystem.loadPrefs, so it
	 * always agrees with PreferenceSystem.FullVersion.
	 */
	public static boolean isFullVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PreferenceSystem.PREF_FULL_VERSION,
				context.getResources().getBoolean(R.bool.full_version));
	}

	public static int getDip(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static char[][] CreateRandomGrid(int n) {
		int total = 0;
		for (int weight : LETTER_WEIGHTS)
			total += weight;

		char[][] grid = new char[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				int r = sRandom.nextInt(total);
				int letter = 0;
				while (r >= LETTER_WEIGHTS[letter])
					r -= LETTER_WEIGHTS[letter++];
				grid[i][j] = (char) ('A' + letter);
			}
		}
		return grid;
	}

	/**
	 * Row by row: s.charAt(k) is grid[k / n][k % n].
	 */
	public static String ConvertGridToString(char[][] grid, int n) {
		StringBuilder sb = new StringBuilder(n * n);
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				sb.append(grid[i][j]);
		return sb.toString();
	}
}

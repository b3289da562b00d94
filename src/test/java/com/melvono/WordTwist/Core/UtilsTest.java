/*
 * Checks the letter-grid helpers and the full-version flag under Robolectric, which supplies the
 * application context and its default shared preferences.
 */
package com.melvono.WordTwist.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void randomGridIsUppercaseAndConvertsRowByRow() {
		for (int n = 3; n <= 5; n++) {
			char[][] grid = Utils.CreateRandomGrid(n);
			String s = Utils.ConvertGridToString(grid, n);
			assertEquals(n * n, s.length());
			assertTrue(s.matches("[A-Z]+"));
			for (int k = 0; k < n * n; k++)
				assertEquals(grid[k / n][k % n], s.charAt(k));
		}
	}

	@Test
	public void fullVersionFollowsTheStoredPurchaseOnly() {
		Context context = RuntimeEnvironment.getApplication();
		// The flag is false before any purchase is stored and then follows the stored boolean both
		// ways.
		assertFalse(Utils.isFullVersion(context));

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefFullVersion", true).commit();
		assertTrue(Utils.isFullVersion(context));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefFullVersion", false).commit();
		assertFalse(Utils.isFullVersion(context));
	}
}

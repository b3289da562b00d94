/*
 * Checks the start path from the launcher. The manifest's launcher entry must be the splash
 * screen. After its background work, the splash starts the game activity with the single-player
 * submenu showing, and a failing setup step ends in the generic error dialog. Each test clears the
 * registry singleton first, so setup runs anew.
 */
package com.melvono.WordTwist.Core;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.freshRegistry();
	}

	@Test
	public void launcherOpensGameAtItsSubmenu() throws Exception
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(SplashScreen.class.getName(), launcher.activityInfo.name);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand back the intent it found while the looper is
		// polled.
		TestSupport.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(Game.class.getName(), next[0].getComponent().getClassName());
		Game game = Robolectric.buildActivity(Game.class, next[0]).setup().get();
		assertEquals(View.VISIBLE, game.findViewById(R.id.submenu).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.submenu_single_player).getVisibility());
	}

	/** A setup step that fails (here a stored game mode this build does not know) shows the error dialog. */
	@Test
	public void failedStartShowsTheErrorDialog() throws Exception
	{
		// The unknown mode is written before the splash is built so its setup reads it; commit()
		// writes synchronously, so the value is there in time.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(PreferenceSystem.PREF_GAME_MODE, "sixChallenge").commit();
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Compares against the app's own string resource, so the check follows whatever wording
		// the resource has.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.generic_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}

/*
 * Checks award behaviour under Robolectric: the date format used in the upload JSON, how
 * experience points add up across calls, and the message an offline upload gives the user.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.GregorianCalendar;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AwardTest {

	@Test
	public void uploadCarriesTheDateIn24HourTime() throws Exception {
		// Calendar months start at 0, so 11 becomes "12". Hour 18 checks that the format is
		// 24-hour and not "06".
		Award award = new Award().setDate(new GregorianCalendar(2026, 11, 16, 18, 7).getTime());
		assertEquals("2026-12-16 18:07", award.toJSON().getString(Award.JSON_AWARD_DATE));
	}

	@Test
	public void experiencePointsAddUp() throws Exception {
		TestSupport.freshRegistry();
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(RuntimeEnvironment.getApplication());
		// Two increments of 100 and 10 must add up to 110 in the loaded preferences.
		prefs.incrExperiencePoints(100);
		prefs.incrExperiencePoints(10);
		assertEquals(110, prefs.loadPrefs().ExperiencePoints);
	}

	/** The sync's upload runs on a background thread; offline, it tells the user so. */
	@Test
	public void offlineSyncUploadTellsTheUser() throws Exception {
		TestSupport.freshRegistry();
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the connectivity check report offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The upload runs on its own thread, as it does during a sync. get() blocks until that
		// thread returns false.
		FutureTask<Boolean> upload = new FutureTask<Boolean>(ObjectRegistry.Instance().getAwardSystem(app)::uploadAwards);
		new Thread(upload).start();
		assertFalse(upload.get());
		// The toast is posted to the main looper, so the looper must run before the toast can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.internet_required), ShadowToast.getTextOfLatestToast());
	}
}

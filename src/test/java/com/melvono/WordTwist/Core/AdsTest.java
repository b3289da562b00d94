/*
 * Checks the Lite build's ads under Robolectric: the banner placed in the game screen and its
 * backfill, the full-screen ad after finished rounds, and the rule for when to fetch and show the
 * ad spec.
 */
package com.melvono.WordTwist.Core;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.inmobi.androidsdk.IMAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads in the Lite build through the ad stand-ins: banners with backfill, the full-screen ad and its frequency. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Before
	public void setUp() throws Exception {
		// Each test starts with the server up, a fresh registry and no remembered ad spec.
		TestSupport.serverUp();
		TestSupport.freshRegistry();
		AdDelegate.clearAdSpecMemory();
	}

	@Test
	public void bannerInItsContainerAndBackfillOnFailedFill() throws Exception {
		ViewGroup container = Robolectric.buildActivity(Game.class).setup().get().findViewById(R.id.ad_container);
		// Runs the main-looper work the ad requests posted, so the banner is in place before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(container.getChildAt(0) instanceof AdView);

		// The next banner request fails, so the second game's container must hold exactly one
		// backfilled IMAdView.
		AdView.failNextRequests(1);
		ViewGroup backfilled = Robolectric.buildActivity(Game.class).setup().get().findViewById(R.id.ad_container);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, backfilled.getChildCount());
		assertTrue(backfilled.getChildAt(0) instanceof IMAdView);
	}

	@Test
	public void fullScreenAdAfterRoundsOnItsFrequency() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		// The display counter is static and keeps its value across tests, so only the increase is
		// compared.
		int shown = MobclixFullScreenAdView.DISPLAYED;
		// The running total after each round: 1 after the first, still 1 after the second, and 2
		// after the third.
		int[] expected = { 1, 1, 2 };
		for (int round = 0; round < expected.length; round++) {
			// The same solved board is set before each round so every round can be played and
			// ended.
			ObjectRegistry.Instance().setSolvedGame(new GameSpec().setLetterArray("CATSRENOPILDUMEB").setMode(440));
			game.findViewById(R.id.submenu_single_player).performClick();
			TestSupport.endRound(game);
			game.findViewById(R.id.summaryContinue).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected[round], MobclixFullScreenAdView.DISPLAYED - shown);
			assertTrue(game.findViewById(R.id.submenu).isShown());
		}
	}

	@Test
	public void specFetchedEveryFfLaunchesAndFullScreenShowRule() throws Exception {
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(RuntimeEnvironment.getApplication());
		// With a fetch frequency of 2, the first launch stores no spec and the second fetches one.
		prefs.setAdDefinitionFetchFrequency(2);
		AdDelegate.fetchAdSpec(RuntimeEnvironment.getApplication());
		TestSupport.until(() -> true);
		assertEquals("", prefs.getAdDefinitionString());
		AdDelegate.fetchAdSpec(RuntimeEnvironment.getApplication());
		// The fetch resets the launch counter to 0, and the test waits for that.
		TestSupport.until(() -> prefs.getAdDefinitionLaunchCounter() == 0);
		assertTrue(prefs.getAdDefinitionString().contains("\"lid\":\"203\""));
		assertEquals(1, prefs.getAdDefinitionFetchFrequency());

		// Stores a spec by hand. The fetch frequency of 100 keeps a fetch from replacing the spec
		// during the loop.
		prefs.setAdDefinitionString("{\"ff\":1,\"a\":[{\"lid\":\"203\",\"c\":{\"t\":\"i\",\"fsh\":\"2\",\"sfr\":\"3\",\"p\":\"mcfs\"}}]}");
		prefs.setAdDefinitionFetchFrequency(100);
		// Clears the spec from memory so it is read again from the preferences.
		AdDelegate.clearAdSpecMemory();
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		StringBuilder shows = new StringBuilder();
		for (int request = 2; request <= 8; request++) {
			AdDelegate.preloadFSAd(game, new FSAdPreloadListener(game), "203");
			shadowOf(Looper.getMainLooper()).idle();
			if (game.getmFullScreenAd().hasAd())
				shows.append(request);
		}
		// Of requests 2 through 8, only 2, 5 and 8 leave an ad loaded.
		assertEquals("258", shows.toString());
	}
}

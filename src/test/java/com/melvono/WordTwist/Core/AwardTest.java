package com.melvono.WordTwist.Core;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AwardTest {

	@Test
	public void uploadCarriesTheDateIn24HourTime() throws Exception {
		Award award = new Award().setDate(new GregorianCalendar(2026, 11, 16, 18, 7).getTime());
		assertEquals("2026-12-16 18:07", award.toJSON().getString(Award.JSON_AWARD_DATE));
	}
}

/*
 * Checks ScoreSystem word values: letter values summed and multiplied by word length, 0 for null,
 * and a list worth the sum of its words.
 */
package com.melvono.WordTwist.Core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ScoreSystemTest {

	@Test
	public void wordValueIsLetterSumTimesLength() {
		assertEquals(15, ScoreSystem.getWordValue("CAT"));
		assertEquals((7 + 1 + 1 + 5) * 4, ScoreSystem.getWordValue("QUAK"));
		assertEquals(0, ScoreSystem.getWordValue(null));
		assertEquals(15 + 15, ScoreSystem.getWordListValue(new ArrayList<String>(Arrays.asList("CAT", "DOG"))));
	}
}

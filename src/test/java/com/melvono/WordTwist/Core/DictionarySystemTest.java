package com.melvono.WordTwist.Core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionarySystemTest
{
	@Test
	public void lookupsThroughTheDawg()
	{
		DictionarySystem dictionary = new DictionarySystem(RuntimeEnvironment.getApplication());
		assertEquals(DictionarySystem.PARTIAL_ONLY, dictionary.checkWord("CA"));
		assertEquals(DictionarySystem.FULL_PARTIAL, dictionary.checkWord("CAT"));
		assertEquals(DictionarySystem.FULL_ONLY, dictionary.checkWord("QUIZZES"));
		assertEquals(DictionarySystem.NO_MATCH, dictionary.checkWord("CATX"));
		// Words under Z lie near the end of the file, so the whole body was read.
		assertEquals(DictionarySystem.FULL_PARTIAL, dictionary.checkWord("ZEBRA"));
		// Words have 3 letters at least, and letters are upper case only.
		assertEquals(DictionarySystem.PARTIAL_ONLY, dictionary.checkWord("AT"));
		assertEquals(DictionarySystem.NO_MATCH, dictionary.checkWord("cat"));
		// A Q is stored as Q, U, as the solver asks for it.
		assertEquals(DictionarySystem.FULL_PARTIAL, dictionary.checkWord("QUIZ"));
		assertEquals(DictionarySystem.NO_MATCH, dictionary.checkWord("QIZ"));
	}
}

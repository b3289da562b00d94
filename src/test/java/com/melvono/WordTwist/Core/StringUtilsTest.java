/*
 * Pins the string helpers with plain JUnit and no Android runtime. It covers integer parsing
 * limits, password encoding, SHA-1 and MD5 hex digests, how several inputs are joined before
 * hashing, and checks of JSON text by type.
 */
package com.melvono.WordTwist.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void isIntegerAcceptsOnlyWhatParseIntReads() {
		assertTrue(StringUtils.isInteger("42"));
		assertTrue(StringUtils.isInteger("-7"));
		assertTrue(StringUtils.isInteger("2147483647"));
		// 2147483647 is Integer.MAX_VALUE; one more overflows int and must be rejected rather than
		// wrap.
		assertFalse(StringUtils.isInteger("2147483648"));
		assertFalse(StringUtils.isInteger(" 42"));
		assertFalse(StringUtils.isInteger("42\n"));
		assertFalse(StringUtils.isInteger("4.2"));
		assertFalse(StringUtils.isInteger(""));
		assertFalse(StringUtils.isInteger(null));
	}

	@Test
	public void encodePasswordIsDeterministicUrlSafeHex() {
		String encoded = StringUtils.encodePassword("p&ss w/rd?=+");
		// Forty lowercase hex digits is the size of a SHA-1 digest, and hex holds no character
		// that needs escaping in a URL.
		assertTrue(encoded.matches("[0-9a-f]{40}"));
		assertEquals(encoded, StringUtils.encodePassword("p&ss w/rd?=+"));
		assertNotEquals(encoded, StringUtils.encodePassword("p&ss w/rd?="));
	}

	@Test
	public void digestsAreHexOfTheJoinedInputs() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", StringUtils.getSha1Digest("abc"));
		// Several inputs are joined with ':' before hashing, as this equality shows.
		assertEquals(StringUtils.getSha1Digest("key:user:3"), StringUtils.getSha1Digest("key", "user", "3"));
		assertTrue(StringUtils.getMd5Digest("key", "imei").matches("[0-9a-f]{32}"));
		assertEquals(StringUtils.getSha1Digest("12", "3"), StringUtils.hashChallengeResponse(12, 3));
		// Thanks to that separator, (12, 3) and (1, 23) hash "12:3" and "1:23" and differ, where
		// plain concatenation would give "123" for both.
		assertNotEquals(StringUtils.hashChallengeResponse(12, 3), StringUtils.hashChallengeResponse(1, 23));
		assertEquals(StringUtils.getSha1Digest("[1]"), StringUtils.hashAwardArray("[1]"));
	}

	@Test
	public void validateJsonStringChecksTheType() {
		assertTrue(StringUtils.validateJsonString("{\"ff\": 1}", StringUtils.JsonType.JSON_OBJECT));
		assertFalse(StringUtils.validateJsonString("[1, 2]", StringUtils.JsonType.JSON_OBJECT));
		assertTrue(StringUtils.validateJsonString("[1, 2]", StringUtils.JsonType.JSON_ARRAY));
		assertFalse(StringUtils.validateJsonString("{\"ff\": 1}", StringUtils.JsonType.JSON_ARRAY));
		// A server error page is plain text; it must give false and not throw.
		assertFalse(StringUtils.validateJsonString("Internal Server Error", StringUtils.JsonType.JSON_OBJECT));
		assertFalse(StringUtils.validateJsonString("", StringUtils.JsonType.JSON_OBJECT));
	}
}

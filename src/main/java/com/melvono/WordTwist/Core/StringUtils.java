/*
 * String helpers for empty checks, integer and JSON checks, and digests. Every digest method goes
 * through hexDigest, which hashes the UTF-8 bytes and returns lowercase hex. The SHA-1 variants
 * join their parts with ':' before hashing.
 */
package com.melvono.WordTwist.Core;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

	public enum JsonType { JSON_OBJECT, JSON_ARRAY }

	/**
	 * True only when Integer.parseInt accepts the string: no white space, within int range.
	 */
	public static boolean isInteger(String s) {
		try {
			// Accepts an optional sign, so "-5" passes while " 5" and "2147483648" fail.
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isEmptyOrNull(String s) {
		return s == null || s.length() == 0;
	}

	public static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	public static String charsToString(char[] chars) {
		return new String(chars);
	}

	/**
	 * Hex SHA-1 of the password, so the result can go into a URL as it is.
	 */
	public static String encodePassword(String password) {
		return getSha1Digest(password);
	}

	public static String getMd5Digest(String first, String second) {
		// For example, ("a", "b") hashes "a:b".
		return hexDigest("MD5", first + ":" + second);
	}

	/**
	 * Hex SHA-1 of the arguments joined with ':'.
	 */
	public static String getSha1Digest(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
			sb.append(i == 0 ? "" : ":").append(parts[i]);
		return hexDigest("SHA-1", sb.toString());
	}

	public static String hashChallengeResponse(int gameId, int score) {
		return getSha1Digest(String.valueOf(gameId), String.valueOf(score));
	}

	public static String hashAwardArray(String awards) {
		return getSha1Digest(awards);
	}

	public static boolean validateJsonString(String s, JsonType type) {
		try {
			// Any type other than JSON_OBJECT is checked as an array.
			if (type == JsonType.JSON_OBJECT)
				new JSONObject(s);
			else
				new JSONArray(s);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	private static String hexDigest(String algorithm, String text) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions for an unknown algorithm or encoding surface as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}
}

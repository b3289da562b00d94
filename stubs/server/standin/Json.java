// Stand-in server helper: reads and writes the little JSON the game's server exchanges (objects,
// arrays, strings, numbers, booleans, null) with no library beyond the JDK.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String mText;
	private int mPos;

	private Json(String text) {
		mText = text;
	}

	/** Map for an object, List for an array, String, Long, Double, Boolean or null. */
	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.skip();
		if (json.mPos != text.length())
			throw new IllegalArgumentException("trailing text at " + json.mPos);
		return value;
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(value, sb);
		return sb.toString();
	}

	private static void write(Object value, StringBuilder sb) {
		if (value instanceof Map<?, ?> map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : map.entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{')
					sb.append(',');
				write(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (value instanceof List<?> list) {
			sb.append('[');
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					sb.append(',');
				write(list.get(i), sb);
			}
			sb.append(']');
		} else if (value instanceof String s) {
			sb.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		} else {
			sb.append(value);
		}
	}

	/** Builds an ordered object from key, value pairs. */
	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private void skip() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
			mPos++;
	}

	private char next() {
		skip();
		if (mPos >= mText.length())
			throw new IllegalArgumentException("unexpected end");
		return mText.charAt(mPos++);
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			skip();
			if (mText.startsWith("}", mPos)) {
				mPos++;
				return map;
			}
			do {
				if (next() != '"')
					throw new IllegalArgumentException("key expected at " + mPos);
				String key = string();
				if (next() != ':')
					throw new IllegalArgumentException(": expected at " + mPos);
				map.put(key, value());
				c = next();
			} while (c == ',');
			if (c != '}')
				throw new IllegalArgumentException("} expected at " + mPos);
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<>();
			skip();
			if (mText.startsWith("]", mPos)) {
				mPos++;
				return list;
			}
			do {
				list.add(value());
				c = next();
			} while (c == ',');
			if (c != ']')
				throw new IllegalArgumentException("] expected at " + mPos);
			return list;
		}
		if (c == '"')
			return string();
		int start = --mPos;
		while (mPos < mText.length() && "{}[],: \t\r\n".indexOf(mText.charAt(mPos)) < 0)
			mPos++;
		String word = mText.substring(start, mPos);
		switch (word) {
		case "true": return Boolean.TRUE;
		case "false": return Boolean.FALSE;
		case "null": return null;
		default:
			if (word.matches("-?\\d+"))
				return Long.valueOf(word);
			return Double.valueOf(word);
		}
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		char c;
		while ((c = mText.charAt(mPos++)) != '"') {
			if (c == '\\') {
				c = mText.charAt(mPos++);
				switch (c) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
					mPos += 4;
					break;
				default: sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

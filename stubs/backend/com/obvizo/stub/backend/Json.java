package com.obvizo.stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON reader and writer for the stand-in backend (the JDK has none): objects are
 * LinkedHashMaps, arrays Lists, numbers Longs or Doubles.
 */
final class Json {

	private final String mText;
	private int mPos;

	private Json(String pText) {
		mText = pText;
	}

	/** Parses a JSON text. */
	static Object parse(String pText) {
		Json json = new Json(pText);
		Object value = json.value();
		json.skipSpaces();
		if (json.mPos != pText.length())
			throw json.error();
		return value;
	}

	/** Writes a value as JSON text. */
	static String write(Object pValue) {
		StringBuilder sb = new StringBuilder();
		write(pValue, sb);
		return sb.toString();
	}

	private static void write(Object pValue, StringBuilder pSb) {
		if (pValue instanceof Map) {
			pSb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) pValue).entrySet()) {
				pSb.append(sep);
				writeString(String.valueOf(e.getKey()), pSb);
				pSb.append(':');
				write(e.getValue(), pSb);
				sep = ",";
			}
			pSb.append('}');
		} else if (pValue instanceof List) {
			pSb.append('[');
			String sep = "";
			for (Object o : (List<?>) pValue) {
				pSb.append(sep);
				write(o, pSb);
				sep = ",";
			}
			pSb.append(']');
		} else if (pValue instanceof String) {
			writeString((String) pValue, pSb);
		} else {
			pSb.append(pValue);
		}
	}

	private static void writeString(String pText, StringBuilder pSb) {
		pSb.append('"');
		for (char c : pText.toCharArray()) {
			if (c == '"' || c == '\\')
				pSb.append('\\').append(c);
			else if (c < 0x20)
				pSb.append(String.format("\\u%04x", (int) c));
			else
				pSb.append(c);
		}
		pSb.append('"');
	}

	private Object value() {
		skipSpaces();
		if (mPos >= mText.length())
			throw error();
		char c = mText.charAt(mPos);
		if (c == '{')
			return object();
		if (c == '[')
			return array();
		if (c == '"')
			return string();
		for (String word : new String[] {"true", "false", "null"}) {
			if (mText.startsWith(word, mPos)) {
				mPos += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = mPos;
		while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0)
			mPos++;
		String number = mText.substring(start, mPos);
		if (number.isEmpty())
			throw error();
		if (number.matches("-?\\d+"))
			return Long.valueOf(number);
		return Double.valueOf(number);
	}

	private Map<String, Object> object() {
		Map<String, Object> map = new LinkedHashMap<>();
		mPos++;
		skipSpaces();
		if (next('}'))
			return map;
		do {
			skipSpaces();
			if (mPos >= mText.length() || mText.charAt(mPos) != '"')
				throw error();
			String key = string();
			skipSpaces();
			if (!next(':'))
				throw error();
			map.put(key, value());
			skipSpaces();
		} while (next(','));
		if (!next('}'))
			throw error();
		return map;
	}

	private List<Object> array() {
		List<Object> list = new ArrayList<>();
		mPos++;
		skipSpaces();
		if (next(']'))
			return list;
		do {
			list.add(value());
			skipSpaces();
		} while (next(','));
		if (!next(']'))
			throw error();
		return list;
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		mPos++;
		while (true) {
			if (mPos >= mText.length())
				throw error();
			char c = mText.charAt(mPos++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = mText.charAt(mPos++);
			switch (e) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
					mPos += 4;
					break;
				default: sb.append(e);
			}
		}
	}

	private boolean next(char pChar) {
		if (mPos < mText.length() && mText.charAt(mPos) == pChar) {
			mPos++;
			return true;
		}
		return false;
	}

	private void skipSpaces() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
			mPos++;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Bad JSON at " + mPos);
	}
}

// Part of the stand-in for the MobyK API server (stubs/apiserver): a tiny JSON reader and writer over plain
// Maps (LinkedHashMap), Lists, Strings, Longs/Doubles, Booleans and null, since org.json is Android-only here.
package apiserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON text to plain Java values and back.
 */
public final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/**
	 * @return the value of the text (Map, List, String, Long, Double, Boolean or null)
	 * @throws IllegalArgumentException when the text is not JSON
	 */
	public static Object parse(String text) {
		Json p = new Json(text == null ? "" : text);
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) {
			throw p.error();
		}
		return v;
	}

	/** @return the text parsed as a JSON object, or null when it is not one */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseObject(String text) {
		try {
			Object v = parse(text);
			return v instanceof Map ? (Map<String, Object>) v : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + i);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private Object value() {
		ws();
		if (i >= s.length()) {
			throw error();
		}
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			i++;
			ws();
			if (s.startsWith("}", i)) {
				i++;
				return map;
			}
			do {
				ws();
				if (i >= s.length() || s.charAt(i) != '"') {
					throw error();
				}
				String key = string();
				ws();
				if (i >= s.length() || s.charAt(i++) != ':') {
					throw error();
				}
				map.put(key, value());
				ws();
			} while (i < s.length() && s.charAt(i++) == ',');
			if (s.charAt(i - 1) != '}') {
				throw error();
			}
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			i++;
			ws();
			if (s.startsWith("]", i)) {
				i++;
				return list;
			}
			do {
				list.add(value());
				ws();
			} while (i < s.length() && s.charAt(i++) == ',');
			if (s.charAt(i - 1) != ']') {
				throw error();
			}
			return list;
		}
		if (c == '"') {
			return string();
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (s.startsWith(word, i)) {
				i += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word.equals("true"));
			}
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String num = s.substring(start, i);
		try {
			return num.matches("-?\\d{1,18}") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		i++;
		while (i < s.length()) {
			char c = s.charAt(i++);
			if (c == '"') {
				return b.toString();
			}
			if (c == '\\' && i < s.length()) {
				char e = s.charAt(i++);
				if (e == 'u' && i + 4 <= s.length()) {
					b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
				} else {
					int k = "bfnrt".indexOf(e);
					b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e);
				}
			} else {
				b.append(c);
			}
		}
		throw error();
	}

	/** @return the JSON text of a plain value */
	public static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	private static void write(Object v, StringBuilder b) {
		if (v instanceof Map) {
			b.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				quote(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
				b.append(it.hasNext() ? "," : "");
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			List<?> list = (List<?>) v;
			for (int k = 0; k < list.size(); k++) {
				b.append(k > 0 ? "," : "");
				write(list.get(k), b);
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean || v == null) {
			b.append(text(v));
		} else {
			quote(v.toString(), b);
		}
	}

	private static void quote(String s, StringBuilder b) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		b.append('"');
	}

	/**
	 * @return a scalar as plain text: numbers without a needless ".0", strings as they are
	 */
	public static String text(Object v) {
		if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
		}
		return String.valueOf(v);
	}
}

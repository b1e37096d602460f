package com.selnotix.kmss.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * Null or the empty string. Spaces are not trimmed, so " " is not null.
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/**
	 * Null, empty or only whitespace.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null gives "", anything else its text.
	 */
	public static String getString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * Joins two fragments with the link text. When either side is empty the other is returned
	 * alone, e.g. linkString("a", " and ", "") gives "a".
	 */
	public static String linkString(String s1, String link, String s2) {
		if (isNull(s1)) {
			return s2;
		}
		if (isNull(s2)) {
			return s1;
		}
		return s1 + link + s2;
	}

	/**
	 * Joins path pieces with one "/" between them.
	 */
	public static String linkPathString(String[] paths) {
		StringBuilder sb = new StringBuilder();
		for (String path : paths) {
			if (isNull(path)) {
				continue;
			}
			path = path.replace('\\', '/');
			if (sb.length() == 0) {
				sb.append(path);
				continue;
			}
			boolean end = sb.charAt(sb.length() - 1) == '/';
			boolean start = path.startsWith("/");
			if (end && start) {
				sb.append(path.substring(1));
			} else if (end || start) {
				sb.append(path);
			} else {
				sb.append('/').append(path);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces every occurrence of the literal text, without regular expressions.
	 */
	public static String replace(String src, String oldStr, String newStr) {
		if (src == null || isNull(oldStr)) {
			return src;
		}
		if (newStr == null) {
			newStr = "";
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int index;
		while ((index = src.indexOf(oldStr, from)) > -1) {
			sb.append(src, from, index).append(newStr);
			from = index + oldStr.length();
		}
		sb.append(src.substring(from));
		return sb.toString();
	}

	public static String join(Collection<?> values, String split) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Iterator<?> it = values.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(split);
			}
		}
		return sb.toString();
	}

	public static String join(Object[] values, String split) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(split);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * The number in the text, or the default when the text is empty or not an integer.
	 */
	public static int getIntFromString(String str, int defaultValue) {
		if (isNull(str)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Escapes the XML special characters &amp; &lt; &gt; &quot; and '.
	 */
	public static String XMLEscape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length() + 16);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverse of XMLEscape.
	 */
	public static String XMLUnEscape(String src) {
		if (src == null) {
			return null;
		}
		String rtn = replace(src, "&lt;", "<");
		rtn = replace(rtn, "&gt;", ">");
		rtn = replace(rtn, "&quot;", "\"");
		rtn = replace(rtn, "&#39;", "'");
		rtn = replace(rtn, "&apos;", "'");
		return replace(rtn, "&amp;", "&");
	}

	/**
	 * Text safe to write into HTML: the XML characters plus "/" and the backtick are escaped.
	 */
	public static String XSSEscape(String src) {
		if (src == null) {
			return null;
		}
		String rtn = XMLEscape(src);
		rtn = replace(rtn, "/", "&#47;");
		return replace(rtn, "`", "&#96;");
	}

	/**
	 * Line breaks become the text "\n", so the result stays on one line.
	 */
	public static String lineEscape(String src) {
		if (src == null) {
			return null;
		}
		String rtn = replace(src, "\r\n", "\\n");
		rtn = replace(rtn, "\r", "\\n");
		return replace(rtn, "\n", "\\n");
	}

	/**
	 * Same rules as JavaScript escape(): letters, digits and @*_+-./ stay, other characters below
	 * 256 become %XX and the rest %uXXXX.
	 */
	public static String escape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) > -1) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%');
				if (c < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(c).toUpperCase());
			} else {
				sb.append("%u");
				String hex = Integer.toHexString(c).toUpperCase();
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverse of escape. A '%' that starts no valid sequence is kept as it is.
	 */
	public static String unescape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			if (c == '%') {
				if (i + 5 < src.length() && src.charAt(i + 1) == 'u') {
					Integer v = parseHex(src, i + 2, i + 6);
					if (v != null) {
						sb.append((char) v.intValue());
						i += 6;
						continue;
					}
				} else if (i + 2 < src.length()) {
					Integer v = parseHex(src, i + 1, i + 3);
					if (v != null) {
						sb.append((char) v.intValue());
						i += 3;
						continue;
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static Integer parseHex(String src, int begin, int end) {
		if (end > src.length()) {
			return null;
		}
		try {
			return Integer.valueOf(src.substring(begin, end), 16);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Removes every HTML tag and decodes &amp;nbsp;, leaving the text.
	 */
	public static String clearHTMLTag(String html) {
		if (html == null) {
			return null;
		}
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1\\s*>", "");
		text = text.replaceAll("(?s)<[^>]*>", "");
		return replace(text, "&nbsp;", " ");
	}

	public static String getStackTrace(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Parses "a=1&amp;b=2" (or with another separator) into a map of value arrays. A repeated
	 * name keeps every value in order; a piece without '=' has the value "".
	 */
	public static Map<String, String[]> getParameterMap(String query, String split) {
		Map<String, String[]> map = new HashMap<String, String[]>();
		if (isNull(query)) {
			return map;
		}
		String[] pieces = query.split(java.util.regex.Pattern.quote(split));
		for (String piece : pieces) {
			if (isNull(piece)) {
				continue;
			}
			int index = piece.indexOf('=');
			String key = (index > -1 ? piece.substring(0, index) : piece).trim();
			String value = index > -1 ? piece.substring(index + 1) : "";
			String[] old = map.get(key);
			if (old == null) {
				map.put(key, new String[] { value });
			} else {
				String[] values = new String[old.length + 1];
				System.arraycopy(old, 0, values, 0, old.length);
				values[old.length] = value;
				map.put(key, values);
			}
		}
		return map;
	}

	/**
	 * The first value of the parameter in a query string, or null when it is not there.
	 */
	public static String getParameter(String query, String name) {
		String[] values = getParameterMap(query, "&").get(name);
		return values == null ? null : values[0];
	}

	/**
	 * Sets the parameter in the url, replacing its old value or appending it.
	 */
	public static String setQueryParameter(String url, String name, String value) {
		if (url == null) {
			return null;
		}
		String anchor = "";
		int hash = url.indexOf('#');
		if (hash > -1) {
			anchor = url.substring(hash);
			url = url.substring(0, hash);
		}
		String pair = name + "=" + getString(value);
		int index = url.indexOf('?');
		if (index < 0) {
			return url + "?" + pair + anchor;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, index + 1));
		boolean found = false;
		boolean first = true;
		for (String piece : url.substring(index + 1).split("&")) {
			if (piece.length() == 0) {
				continue;
			}
			String key = piece.indexOf('=') > -1 ? piece.substring(0, piece.indexOf('=')) : piece;
			if (key.equals(name)) {
				if (found) {
					continue;
				}
				piece = pair;
				found = true;
			}
			if (!first) {
				sb.append('&');
			}
			sb.append(piece);
			first = false;
		}
		if (!found) {
			if (!first) {
				sb.append('&');
			}
			sb.append(pair);
		}
		return sb.append(anchor).toString();
	}

	/**
	 * A path of this system as a full url: the kmss.urlPrefix setting goes before it. Urls that
	 * already name a protocol are returned as they are.
	 */
	public static String formatUrl(String url) {
		return formatUrl(url, ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
	}

	/**
	 * With isFull false, only the context path of kmss.urlPrefix goes before the path.
	 */
	public static String formatUrl(String url, boolean isFull) {
		String prefix = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
		if (!isFull && prefix != null) {
			int index = prefix.indexOf("://");
			if (index > -1) {
				int slash = prefix.indexOf('/', index + 3);
				prefix = slash > -1 ? prefix.substring(slash) : "";
			}
		}
		return formatUrl(url, prefix);
	}

	public static String formatUrl(String url, String urlPrefix) {
		if (url == null) {
			return null;
		}
		if (url.indexOf("://") > -1 || url.startsWith("javascript:")) {
			return url;
		}
		String prefix = getString(urlPrefix);
		while (prefix.endsWith("/")) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		if (!url.startsWith("/")) {
			url = "/" + url;
		}
		return prefix + url;
	}

	/**
	 * Whether the request path, without the context path and the query, is one of the paths
	 * given. Several paths are separated by ";" or ","; a path ending in "*" matches by prefix.
	 */
	public static boolean checkPath(HttpServletRequest request, String paths) {
		if (isNull(paths) || request == null) {
			return false;
		}
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		if (uri == null) {
			uri = request.getServletPath();
		}
		if (isNotNull(contextPath) && uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		for (String path : paths.split("\\s*[;,]\\s*")) {
			path = path.trim();
			if (path.length() == 0) {
				continue;
			}
			int q = path.indexOf('?');
			if (q > -1) {
				path = path.substring(0, q);
			}
			if (path.endsWith("*")) {
				if (uri.startsWith(path.substring(0, path.length() - 1))) {
					return true;
				}
			} else if (uri.equals(path)) {
				return true;
			}
		}
		return false;
	}

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
			chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(chars);
	}

	/**
	 * Reverse of toHexString.
	 */
	public static byte[] toBytes(String hex) {
		if (hex == null) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}

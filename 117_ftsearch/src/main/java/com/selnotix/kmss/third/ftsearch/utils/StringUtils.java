package com.selnotix.kmss.third.ftsearch.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Text helpers of the search: cleaning text before it is indexed, escaping it for pages, and
 * joining values.
 */
public class StringUtils {

	/**
	 * The elements, each between wrap and wrap, separated by separator: {"a","b"} with "'" and ","
	 * gives "'a','b'". Null gives "".
	 */
	public static String array2Str(String[] array, String wrap, String separator) {
		if (array == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(wrap).append(array[i]).append(wrap);
		}
		return sb.toString();
	}

	/**
	 * The value of the property on every element of the collection; a value holding several
	 * entries separated by separator gives each of them. Elements without the value are skipped.
	 */
	public static String[] joinProperty(Collection<?> collection, String property,
			String separator) throws Exception {
		List<String> values = new ArrayList<String>();
		if (collection != null) {
			for (Object element : collection) {
				Object value = element == null ? null : PropertyUtils.getProperty(element,
						property);
				if (value == null) {
					continue;
				}
				for (String v : value.toString().split(separator)) {
					if (v.length() > 0) {
						values.add(v);
					}
				}
			}
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * The text without its HTML tags; non-breaking spaces become spaces.
	 */
	public static String dealTagFromText(String text) {
		if (text == null) {
			return null;
		}
		return text.replaceAll("(?s)<[^>]*>", "").replace("&nbsp;", " ");
	}

	/**
	 * The text without its script and style blocks.
	 */
	public static String removeJSTagFromText(String text) {
		if (text == null) {
			return null;
		}
		return text.replaceAll("(?is)<script[^>]*>.*?</script>", "")
				.replaceAll("(?is)<style[^>]*>.*?</style>", "");
	}

	/**
	 * The text without any tag, e.g. the highlight marks of a fragment.
	 */
	public static String removeTagFromText(String text) {
		if (text == null) {
			return null;
		}
		return text.replaceAll("(?s)<[^>]*>", "");
	}

	/**
	 * Takes out what a browser could run (javascript: and vbscript: links, expression(), event
	 * handler attributes) and escapes the angle brackets left.
	 */
	public static String cleanXSS(String value) {
		if (value == null) {
			return null;
		}
		String v = value.replaceAll("(?i)(javascript|vbscript)\\s*:", "");
		v = v.replaceAll("(?i)expression\\s*\\(", "(");
		v = v.replaceAll("(?i)\\bon[a-z]+\\s*=", "");
		return v.replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The text for an HTML page: &amp;, &lt;, &gt;, quotes and spaces escaped, line breaks as
	 * &lt;br&gt;.
	 */
	public static String transValue(String content) {
		if (content == null) {
			return null;
		}
		content = content.replaceAll("&", "&amp;");
		content = content.replaceAll("<", "&lt;");
		content = content.replaceAll(" ", "&nbsp;");
		content = content.replaceAll(">", "&gt;");
		content = content.replaceAll("\n", "<br>");
		content = content.replaceAll("\"", "&quot;");
		return content;
	}

	/**
	 * The MD5 of the text's UTF-8 bytes, 32 lower case hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether the text is a whole number in int range: "12" and "-3" are, "1.5", "" and null are
	 * not.
	 */
	public static boolean isInt(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}

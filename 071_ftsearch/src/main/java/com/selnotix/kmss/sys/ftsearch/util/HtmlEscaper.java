package com.selnotix.kmss.sys.ftsearch.util;

/**
 * Escapes text for safe output in HTML pages of the search.
 */
public class HtmlEscaper {

	/**
	 * Escapes the five HTML special characters; null gives "".
	 */
	public static String escapeHTML(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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
	 * For titles that may carry highlight tags: escapes the text but keeps the &lt;em&gt; and
	 * &lt;/em&gt; marks the search engine puts around hits.
	 */
	public static String escapeHTML2(String s) {
		if (s == null) {
			return "";
		}
		return escapeHTML(s).replace("&lt;em&gt;", "<em>").replace("&lt;/em&gt;", "</em>");
	}

	/**
	 * Removes what could run as script from a word shown in suggestions: script blocks, tags,
	 * javascript: and event handlers; what is left is escaped.
	 */
	public static String cleanXSS(String value) {
		if (value == null) {
			return null;
		}
		String v = value.replaceAll("(?is)<script[^>]*>.*?</script>", "");
		v = v.replaceAll("(?is)<[^>]*>", "");
		v = v.replaceAll("(?i)javascript\\s*:", "");
		v = v.replaceAll("(?i)\\bon\\w+\\s*=", "");
		return escapeHTML(v);
	}
}

package com.selnotix.kmss.third.ywork.util;

/**
 * Replaces the characters outside the Basic Multilingual Plane (emoji and the like, which a utf8
 * column of three bytes can't store) by the given text.
 */
public class EmojiUtil {

	public static String filterEmoji(String source, String replacement) {
		if (source == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(source.length());
		for (int i = 0; i < source.length();) {
			int cp = source.codePointAt(i);
			sb.append(Character.isSupplementaryCodePoint(cp) ? replacement : new String(Character.toChars(cp)));
			i += Character.charCount(cp);
		}
		return sb.toString();
	}
}

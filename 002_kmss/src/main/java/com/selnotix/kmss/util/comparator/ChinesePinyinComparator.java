package com.selnotix.kmss.util.comparator;

import java.text.Collator;
import java.util.Locale;

import com.selnotix.kmss.util.KmssPinyinUtil;

/**
 * Orders texts the way Chinese readers expect, by the pinyin of their characters, through the
 * Chinese collation of the JDK (pinyin order for the common GB2312 characters).
 */
public class ChinesePinyinComparator {

	private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

	/**
	 * The first character of each pinyin initial from A to Z (I, U and V start no syllable).
	 */
	private static final String BOUNDARIES = "阿八擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";

	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/**
	 * Negative, zero or positive as s1 sorts before, with or after s2; null sorts first.
	 */
	public static int compare(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return s1 == s2 ? 0 : s1 == null ? -1 : 1;
		}
		return COLLATOR.compare(s1, s2);
	}

	/**
	 * The upper-case initial of the pinyin of the text's first character; a Latin letter gives
	 * itself in upper case. Null for empty text and for other characters.
	 */
	public static Character getFirstPinyinChar(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		char c = text.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return Character.toUpperCase(c);
		}
		if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
			return null;
		}
		String s = String.valueOf(c);
		for (int i = BOUNDARIES.length() - 1; i >= 0; i--) {
			if (COLLATOR.compare(s, String.valueOf(BOUNDARIES.charAt(i))) >= 0) {
				return LETTERS.charAt(i);
			}
		}
		return null;
	}

	/**
	 * The whole pinyin of the text, lower case without tones, each character by its first reading;
	 * other characters stay as they are.
	 */
	public static String getPinyinStringWithDefaultFormat(String text) {
		return text == null ? "" : KmssPinyinUtil.toPinyin(text, "", true);
	}
}

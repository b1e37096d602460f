package com.selnotix.kmss.util;

import java.util.LinkedHashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin of Chinese text: lower case, without tones.
 */
public class KmssPinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * The pinyin of one character: its first reading when firstOnly is set, else all its readings
	 * joined by commas. A character without pinyin gives itself.
	 */
	public static String toPinyin(char c, boolean firstOnly) {
		String[] readings = null;
		try {
			readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
		} catch (Exception e) {
			// a character pinyin4j cannot format has no pinyin
		}
		if (readings == null || readings.length == 0) {
			return String.valueOf(c);
		}
		if (firstOnly) {
			return readings[0];
		}
		Set<String> distinct = new LinkedHashSet<String>();
		for (String r : readings) {
			distinct.add(r);
		}
		return StringUtil.join(distinct, ",");
	}

	/**
	 * The pinyin of a text, each Chinese character's reading set apart by the separator; other
	 * characters stay as they are.
	 */
	public static String toPinyin(String text, String separator, boolean firstOnly) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean lastHan = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String py = toPinyin(c, firstOnly);
			boolean han = !py.equals(String.valueOf(c));
			if (sb.length() > 0 && (han || lastHan) && separator != null) {
				sb.append(separator);
			}
			sb.append(py);
			lastHan = han;
		}
		return sb.toString();
	}
}

package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.util.KmssPinyinUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Pinyin of a word for the pinyin suggestions: every reading of a word whose characters have
 * several readings, and the joined form the index stores.
 */
public class WordToPinYinImpl {

	/** Readings kept per word, so a long run of polyphones cannot explode. */
	private static final int MAX_READINGS = 64;

	/**
	 * All pinyin spellings of the word (lower case, no tones, no separators): one per combination
	 * of the characters' readings, for example "长大" gives "changda" and "zhangda". Characters
	 * without pinyin stay as they are.
	 */
	public static Set<String> getPinyin(String word) {
		Set<String> result = new LinkedHashSet<String>();
		if (word == null || word.length() == 0) {
			return result;
		}
		List<String> combos = new ArrayList<String>();
		combos.add("");
		for (int i = 0; i < word.length(); i++) {
			String[] readings = KmssPinyinUtil.toPinyin(word.charAt(i), false).split(",");
			List<String> next = new ArrayList<String>();
			for (String prefix : combos) {
				for (String r : readings) {
					if (next.size() < MAX_READINGS) {
						next.add(prefix + r);
					}
				}
			}
			combos = next;
		}
		result.addAll(combos);
		return result;
	}

	/**
	 * The readings joined by commas; an empty set gives "".
	 */
	public static String makeStringByStringSet(Set<String> set) {
		StringBuilder sb = new StringBuilder();
		if (set != null) {
			for (String s : set) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}
}

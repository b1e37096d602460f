package com.selnotix.kmss.sys.profile.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds the sensitive words in a text. The words are kept as a character tree, built from the
 * word list on first use and rebuilt when isNeedAcquire is "true" (the config was saved).
 */
public class SensitiveWordCheckUtil {

	/**
	 * "true" when the word list must be read again before the next check.
	 */
	public static volatile String isNeedAcquire = "true";

	private static volatile Map<Character, Object> wordTree = null;

	private static final Character END = Character.valueOf('\0');

	@SuppressWarnings("unchecked")
	private static Map<Character, Object> buildTree(String[] keyWords) {
		Map<Character, Object> root = new HashMap<Character, Object>();
		if (keyWords == null) {
			return root;
		}
		for (String word : keyWords) {
			if (word == null || word.trim().length() == 0) {
				continue;
			}
			word = word.trim();
			Map<Character, Object> node = root;
			for (int i = 0; i < word.length(); i++) {
				Character c = Character.valueOf(word.charAt(i));
				Map<Character, Object> next = (Map<Character, Object>) node.get(c);
				if (next == null) {
					next = new HashMap<Character, Object>();
					node.put(c, next);
				}
				node = next;
			}
			node.put(END, word);
		}
		return root;
	}

	/**
	 * The sensitive words that occur in the content, in order of first occurrence; at each
	 * position the longest word is taken.
	 */
	@SuppressWarnings("unchecked")
	public static Set<String> getSensitiveWord(String content, String[] keyWords) {
		if (wordTree == null || "true".equals(isNeedAcquire)) {
			wordTree = buildTree(keyWords);
		}
		Map<Character, Object> tree = wordTree;
		Set<String> found = new LinkedHashSet<String>();
		if (content == null) {
			return found;
		}
		int i = 0;
		while (i < content.length()) {
			Map<Character, Object> node = tree;
			String match = null;
			for (int j = i; j < content.length(); j++) {
				node = (Map<Character, Object>) node.get(Character.valueOf(content.charAt(j)));
				if (node == null) {
					break;
				}
				if (node.containsKey(END)) {
					match = (String) node.get(END);
				}
			}
			if (match != null) {
				found.add(match);
				i += match.length();
			} else {
				i++;
			}
		}
		return found;
	}
}

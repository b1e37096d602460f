package com.selnotix.kmss.util.comparator;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders module nodes (maps) by the pinyin of their "text", or of their "name" when they have no
 * text.
 */
public class ModuleComparator implements Comparator<Map<String, String>> {

	public static final ModuleComparator INSTANCE = new ModuleComparator();

	@Override
	public int compare(Map<String, String> m1, Map<String, String> m2) {
		return ChinesePinyinComparator.compare(label(m1), label(m2));
	}

	private static String label(Map<String, String> module) {
		if (module == null) {
			return null;
		}
		return module.containsKey("text") ? module.get("text") : module.get("name");
	}
}

package com.selnotix.kmss.sys.tag.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by value, highest first; equal values by key.
 */
public class KeyComparator implements Comparator<Map.Entry<String, Integer>> {

	@Override
	public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
		int c = o2.getValue().compareTo(o1.getValue());
		return c != 0 ? c : o1.getKey().compareTo(o2.getKey());
	}
}

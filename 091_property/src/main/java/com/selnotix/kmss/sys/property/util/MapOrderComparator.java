/*
 * Orders maps ascending by their Integer "order" value, and a map without one sorts before any map
 * that has one.
 */
package com.selnotix.kmss.sys.property.util;

import java.util.Comparator;
import java.util.Map;

class MapOrderComparator implements Comparator<Map<String, Object>> {
	public int compare(Map<String, Object> x, Map<String, Object> y) {
		Integer i = (Integer) x.get("order");
		Integer j = (Integer) y.get("order");
		if (i == null || j == null)
			return i == j ? 0 : (i == null ? -1 : 1);
		if (i > j) {
			return 1;
		}
		if (i < j) {
			return -1;
		}
		return 0;
	}

	public static final Comparator<Map<String, Object>> INSTANCE = new MapOrderComparator();

}

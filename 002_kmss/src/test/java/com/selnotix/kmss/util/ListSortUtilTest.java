/*
 * Checks that ListSortUtil sorts a list of maps in place by one key, comparing numbers as numbers,
 * with null values last in both directions.
 */
package com.selnotix.kmss.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ListSortUtilTest {

	private static Map<String, Object> row(Object order) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("fdOrder", order);
		return m;
	}

	@Test
	public void sortsByKeyWithNullsLastInBothDirections() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(row(2));
		list.add(row(null));
		list.add(row(10));
		list.add(row(1));
		// false means ascending, and 10 comes after 2, so the values are not compared as text.
		ListSortUtil.sort(list, "fdOrder", false);
		assertEquals("[1, 2, 10, null]", orders(list));
		// true means descending, yet null stays at the end instead of moving to the front.
		ListSortUtil.sort(list, "fdOrder", true);
		assertEquals("[10, 2, 1, null]", orders(list));
	}

	private static String orders(List<Map<String, Object>> list) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : list) {
			out.add(m.get("fdOrder"));
		}
		return out.toString();
	}
}

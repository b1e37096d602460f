/*
 * Orders plugin config maps by their priority entry, highest priority value first; PluginUtil
 * sorts its loaded configs with it.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import java.util.Comparator;
import java.util.Map;

class MapComparator implements Comparator<Map<String, String>> {
	@Override
	public int compare(Map<String, String> o1, Map<String, String> o2) {
		int i1 = getPriority(o1);
		int i2 = getPriority(o2);
		// This sorts in descending order: when o1's priority is larger it comes first. Comparing
		// with < and > instead of subtracting avoids overflow when Integer.MIN_VALUE is involved.
		return i2 < i1 ? -1 : i2 > i1 ? 1 : 0;
	}

	/**
	 * Matches the priority string against each PriorityType's type code. A missing or unrecognized
	 * value maps to Integer.MIN_VALUE, so such maps sort last.
	 */
	private int getPriority(Map<String, String> map) {
		String type = map.get(PluginUtil.PARAM_PRIORITY);
		if (PriorityType.TABLE.getType().equals(type)) {
			return PriorityType.TABLE.getPriority();
		} else if (PriorityType.COLUMN.getType().equals(type)) {
			return PriorityType.COLUMN.getPriority();
		} else if (PriorityType.HIGHT.getType().equals(type)) {
			return PriorityType.HIGHT.getPriority();
		} else if (PriorityType.MEDIUM.getType().equals(type)) {
			return PriorityType.MEDIUM.getPriority();
		} else if (PriorityType.NORM.getType().equals(type)) {
			return PriorityType.NORM.getPriority();
		} else if (PriorityType.LOW.getType().equals(type)) {
			return PriorityType.LOW.getPriority();
		}
		return Integer.MIN_VALUE;
	}

	public static final Comparator<Map<String, String>> INSTANCE = new MapComparator();
};

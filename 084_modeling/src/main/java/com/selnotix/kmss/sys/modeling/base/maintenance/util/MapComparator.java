/*
 * Orders checker config maps by the numeric priority of their "priority" entry, highest first,
 * using the PriorityType constants. ModelingPluginUtil sorts its loaded configs with the shared
 * stateless INSTANCE.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.util;

import com.selnotix.kmss.sys.admin.dbchecker.core.PriorityType;

import java.util.Comparator;
import java.util.Map;

class MapComparator implements Comparator<Map<String, String>> {
    @Override
    public int compare(Map<String, String> o1, Map<String, String> o2) {
        int priority1 = getPriority(o1);
        int priority2 = getPriority(o2);
        // Explicit comparisons are used instead of subtraction, which would overflow with the
        // Integer.MIN_VALUE given to unknown types. When o1 has the greater priority the result is
        // -1, which gives descending order.
        return (priority2 < priority1) ? -1 : ((priority2 > priority1) ? 1
                : 0);
    }

    /**
     * Maps the config's priority type to its numeric priority; unknown types
     * get the lowest value and are sorted last.
     *
     * @param map
     * @return
     */
    private int getPriority(Map<String, String> map) {
        // Matching uses exact, case-sensitive equals, and a missing key gives null, which matches
        // no type.
        String type = map.get("priority");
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
}

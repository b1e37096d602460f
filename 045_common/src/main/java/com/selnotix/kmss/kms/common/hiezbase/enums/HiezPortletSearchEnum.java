/*
 * Lists the time-range choices for portlet searches and turns each one into start and end time
 * strings. The fixed ranges compute their start through HiezBaseDateUtil.getStart with a negative
 * month offset, and they share the default end from HiezBaseDateUtil.getEnd. The custom and
 * no-limit choices return null for both bounds. A static map, filled when the class loads,
 * resolves a type string to its constant.
 */
package com.selnotix.kmss.kms.common.hiezbase.enums;

import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;
import com.selnotix.kmss.kms.common.hiezbase.utils.HiezBaseDateUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public enum HiezPortletSearchEnum {

    /**
     * The offsets are month counts passed to HiezBaseDateUtil.getStart. Month uses -1, season -3,
     * half year -6 and year -12.
     */
    SEARCH_MONTH("month", "一个月内") {
        @Override
        public String getStartTime() throws Exception {
            return HiezBaseDateUtil.getStart(Calendar.MONTH, -1);
        }
    },
    SEARCH_SEASON("season", "三个月内") {
        @Override
        public String getStartTime() throws Exception {
            return HiezBaseDateUtil.getStart(Calendar.MONTH, -3);
        }
    },
    SEARCH_HALFYEAR("halfYear", "半年内") {
        @Override
        public String getStartTime() throws Exception {
            return HiezBaseDateUtil.getStart(Calendar.MONTH, -6);
        }
    },
    SEARCH_YEAR("year", "一年内") {
        @Override
        public String getStartTime() throws Exception {
            return HiezBaseDateUtil.getStart(Calendar.MONTH, -12);
        }
    },
    /**
     * Both bounds are null here, so no range is derived from this choice.
     */
    SEARCH_CUS("custom", "自定义") {
        @Override
        public String getStartTime() throws Exception {
            return null;
        }

        @Override
        public String getEndTime() throws Exception {
            return null;
        }
    },
    SEARCH_NO("no", "不限") {
        @Override
        public String getStartTime() throws Exception {
            return null;
        }

        @Override
        public String getEndTime() throws Exception {
            return null;
        }
    };

    /**
     * This is the lookup key for getForType; the six values are all distinct, so the map holds
     * every constant.
     */
    private String type;
    private String name;

    HiezPortletSearchEnum(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public abstract String getStartTime() throws Exception;

    public String getEndTime() throws Exception {
        return HiezBaseDateUtil.getEnd();
    }

    private static Map<String, HiezPortletSearchEnum> typeMap = new HashMap<>();
    static {
        for (HiezPortletSearchEnum item : HiezPortletSearchEnum.values()) {
            typeMap.put(item.getType(), item);
        }
    }

    /**
     * Returns null for an unknown or null type instead of throwing. For example, "halfYear" gives
     * SEARCH_HALFYEAR, whose start comes from getStart(Calendar.MONTH, -6).
     */
    public static HiezPortletSearchEnum getForType(String type) throws HiezBizException {
        return typeMap.get(type);
    }

}

/*
 * Enum of timer repeat periods, each with a message key resolved in the sys-lbpm-engine resources
 * for display.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.util.ResourceUtil;

/***
 * <p>
 * 重复周期类型
 * </p>
 */
public enum TimerDateType {

	/**
	 * 一天
	 */
	DAY("lbpm.event.timer.repeat.day"),

	/**
	 * 一周
	 */
	WEEK("lbpm.event.timer.repeat.week"),

	/**
	 * 两周
	 */
	TWOWEEK("lbpm.event.timer.repeat.twoWeek"),

	/**
	 * 一月
	 */
	MONTH("lbpm.event.timer.repeat.month"),

	/**
	 * 一年
	 */
	YEAR("lbpm.event.timer.repeat.year");

	private final String messagKey;

	private TimerDateType(String messagKey) {
		this.messagKey = messagKey;
	}

	public final String getName() {
		return ResourceUtil.getString(messagKey, "sys-lbpm-engine");
	}

	/**
	 * Matches the exact, case-sensitive strings "day", "week", "twoWeek", "month" and "year"; null
	 * or any other text returns null, and the literal-first equals calls mean null input does not
	 * throw.
	 */
	public static TimerDateType value(String value) {
		if ("day".equals(value)) {
			return DAY;
		} else if ("week".equals(value)) {
			return WEEK;
		} else if ("twoWeek".equals(value)) {
			return TWOWEEK;
		} else if ("month".equals(value)) {
			return MONTH;
		} else if ("year".equals(value)) {
			return YEAR;
		}
		return null;
	}

}

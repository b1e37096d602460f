/*
 * Parses an automatic fill's JSON time config once, in the constructor, into fields that have
 * getters only, so the values are fixed after construction. Two static helpers do the converting.
 * Integers come from JSON numbers or numeric text. Dates come from epoch milliseconds, either as a
 * number or as a string of at least nine digits, or else from date text whose length picks the
 * pattern.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.json;

import com.selnotix.kmss.util.DateUtil;

import java.util.Date;

import net.sf.json.JSONObject;

/**
 * Parsed view of an automatic fill's time config (ModelingAutomaticFill.fdTimeCfg). Keys that are
 * absent leave their fields null. Times are epoch milliseconds or date text.
 */
public class AutomaticFillTimeCfg {

	private Date startTime;

	/** -1 never ends, 1 ends at endTime, 2 ends after repeatCount runs. */
	private Integer endType;

	private Date endTime;

	private String cron;

	private Integer repeatCount;

	/** 2 skips runs on Saturday and Sunday. */
	private Integer nonWorkingDayWay;

	public AutomaticFillTimeCfg(String timeCfg) {
		// json-lib throws when the text is not a JSON object; nothing here catches it, so
		// construction fails.
		JSONObject json = JSONObject.fromObject(timeCfg);
		this.startTime = toDate(json.opt("startTime"));
		this.endTime = toDate(json.opt("endTime"));
		this.cron = json.containsKey("cron") ? json.getString("cron") : null;
		this.endType = toInteger(json.opt("endType"));
		this.repeatCount = toInteger(json.opt("repeatCount"));
		this.nonWorkingDayWay = toInteger(json.opt("nonWorkingDayWay"));
	}

	private static Integer toInteger(Object value) {
		// An empty string or the literal text "null" is treated as missing, the same as an absent
		// key.
		if (value == null || "".equals(value.toString()) || "null".equals(value.toString())) {
			return null;
		}
		if (value instanceof Number) {
			// intValue truncates, so a JSON 2.7 becomes 2.
			return ((Number) value).intValue();
		}
		// Non-numeric text such as "abc" makes Integer.valueOf throw NumberFormatException, and
		// the constructor fails with it.
		return Integer.valueOf(value.toString().trim());
	}

	private static Date toDate(Object value) {
		if (value == null || "".equals(value.toString()) || "null".equals(value.toString())) {
			return null;
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		String text = value.toString().trim();
		// A run of nine or more digits is read as milliseconds: "123456789" becomes new
		// Date(123456789). An eight-digit string skips this branch and reaches the PATTERN_DATE
		// parse below.
		if (text.matches("\\d{9,}")) {
			return new Date(Long.parseLong(text));
		}
		// Length picks the pattern: a 19-character text is parsed with seconds, a 16-character one
		// falls to PATTERN_DATETIME, and a 10-character one to PATTERN_DATE.
		if (text.length() > 16) {
			return DateUtil.convertStringToDate(text, "yyyy-MM-dd HH:mm:ss");
		}
		if (text.length() > 10) {
			return DateUtil.convertStringToDate(text, DateUtil.PATTERN_DATETIME);
		}
		return DateUtil.convertStringToDate(text, DateUtil.PATTERN_DATE);
	}

	public Date getStartTime() {
		return startTime;
	}

	public Integer getEndType() {
		return endType;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getCron() {
		return cron;
	}

	public Integer getRepeatCount() {
		return repeatCount;
	}

	public Integer getNonWorkingDayWay() {
		return nonWorkingDayWay;
	}
}

package com.selnotix.kmss.km.calendar.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Recurrence rules of calendar entries in the RFC 2445 form (RRULE values).
 */
public class Rfc2445Util {

	/**
	 * The rule of a repetition: FREQ and INTERVAL, then COUNT (endType COUNT) or UNTIL (endType
	 * UNTIL, a yyyyMMdd'T'HHmmss'Z' time) or neither (NEVER), then BYDAY when days are named.
	 */
	public static String buildRecurrenceStr(String freq, String interval, String endType, String count,
			String until, String byDay) {
		StringBuilder rule = new StringBuilder("FREQ=").append(freq).append(";INTERVAL=").append(interval);
		if ("COUNT".equals(endType)) {
			rule.append(";COUNT=").append(count);
		} else if ("UNTIL".equals(endType)) {
			rule.append(";UNTIL=").append(until);
		}
		if (byDay != null && !byDay.isEmpty()) {
			rule.append(";BYDAY=").append(byDay);
		}
		return rule.toString();
	}

	/**
	 * The parts of a rule made by buildRecurrenceStr: RECURRENCE_FREQ, RECURRENCE_INTERVAL (1
	 * when absent), RECURRENCE_END_TYPE (COUNT, UNTIL or NEVER), RECURRENCE_COUNT,
	 * RECURRENCE_UNTIL and RECURRENCE_BYDAY.
	 */
	public static Map<String, String> parseRecurrenceStr(String recurrenceStr) {
		Map<String, String> result = new HashMap<String, String>();
		for (String part : recurrenceStr.replaceFirst("^RRULE:", "").split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				result.put("RECURRENCE_" + part.substring(0, eq).trim().toUpperCase(), part.substring(eq + 1).trim());
			}
		}
		result.putIfAbsent("RECURRENCE_INTERVAL", "1");
		result.put("RECURRENCE_END_TYPE", result.containsKey("RECURRENCE_COUNT") ? "COUNT"
				: result.containsKey("RECURRENCE_UNTIL") ? "UNTIL" : "NEVER");
		return result;
	}
}

/*
 * Helps build reminder schedules: it maps unit codes to display labels, parses replacement pairs
 * from JSON, and turns an event time plus reminder settings into Quartz cron expressions joined by
 * ';'.
 */
package com.selnotix.kmss.sys.notify.util;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class SysNotifyRemindUtil {

	/**
	 * Returns the Chinese label for minute, hour, day or week, and null for any other code.
	 */
	public static String getTimeUnitName(String timeUnit){
		String timeUnitName = null;
		if ("minute".equals(timeUnit)) {
			timeUnitName = "分钟";
		} else if ("hour".equals(timeUnit)) {
			timeUnitName = "小时";
		} else if ("day".equals(timeUnit)) {
			timeUnitName = "天";
		} else if ("week".equals(timeUnit)) {
			timeUnitName = "周";
		}
		return timeUnitName;
	}

	/**
	 * Expects a JSON array of objects with key and value; empty text yields an empty map, and a
	 * repeated key keeps its last value.
	 */
	public static HashMap getRelaceMap(String fdReplaceText) {
		HashMap relaceMap = new HashMap();
		if (StringUtils.isNotEmpty(fdReplaceText)) {
			JSONArray jsonArray = JSONArray.fromObject(fdReplaceText);
			if (jsonArray != null && jsonArray.size() > 0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					String key = jsonObject.getString("key");
					String value = jsonObject.getString("value");
					relaceMap.put(key, value);
				}
			} else {
				return relaceMap;
			}
		} else {
			return relaceMap;
		}
		return relaceMap;
	}

	public static String getCronExpression(Date eventStartTime, Long distanceTime,
			Long times, String fdBeforeTime, String fdTimeUnit1) {
		StringBuffer cronExpression = new StringBuffer();
		// A null event start falls back to the time given by DateUtil.getDate(-3).
		long _eventStartTime = eventStartTime == null ? DateUtil.getDate(-3)
				.getTime() : eventStartTime.getTime();
		int _distanceTime = 0;
		if (distanceTime != null) {
			_distanceTime = distanceTime.intValue();
		}
		int _times = 1;
		if (times != null) {
			// A missing or zero count still produces one reminder.
			_times = times == 0L ? 1 : times.intValue();
		}

		int _fdBeforeTime = 0;
		double __fdBeforeTime = 0;
		if (!StringUtils.isEmpty(fdBeforeTime)) {
			// A value with a decimal point is parsed as a double and routed to the double
			// overload; any other value is parsed as an integer.
			if (fdBeforeTime.indexOf(".") > -1) {
				__fdBeforeTime = Double.parseDouble(fdBeforeTime);
			} else {
				_fdBeforeTime = Integer.valueOf(fdBeforeTime).intValue();
			}
		}
        int _fdTimeUnit = SysNotifyTypeEnum.fdTimeUnit.getList()
                .get(fdTimeUnit1);
		for (int i = 0; i < _times; i++) {

			if (i > 0) {
				cronExpression.append(";");
			}
			int curTime = i;
			// 提醒时间
			long timeInMillis = getTimeInMillisByFdTimeUnit(_eventStartTime,
					_distanceTime, _fdBeforeTime, _fdTimeUnit,
					curTime);

			if (!StringUtils.isEmpty(fdBeforeTime)
					&& fdBeforeTime.indexOf(".") > -1) {
				timeInMillis = getTimeInMillisByFdTimeUnit(_eventStartTime,
						_distanceTime, __fdBeforeTime, _fdTimeUnit,
						curTime);
			}

			cronExpression.append(getCronExpression(timeInMillis));
		}
		return cronExpression.toString();
	}

	public static long getTimeInMillisByFdTimeUnit(long eventStartTime,
			int distanceTime, int fdBeforeTime, int fdTimeUnit, int curTime) {
		// The amount is first taken as minutes in milliseconds, and each later reminder subtracts
		// distanceTime. For example, with before 2, distance 30 and unit code 1, i=0 gives start
		// minus 2 minutes and i=1 gives (2-30), so start plus 28 minutes.
		long costTimeInMillis = (fdBeforeTime - (distanceTime * curTime)) * 60
				* 1000L;
		// 提醒时间
		long timeInMillisTemp = eventStartTime;

		// Codes 2, 3 and 4 scale the minute amount by 60, 1440 and 10080, so it counts hours, days
		// or weeks; any other code returns the event start unchanged.
		switch (fdTimeUnit) {
		case 1:
			timeInMillisTemp = eventStartTime - costTimeInMillis;
			break;
		case 2:
			timeInMillisTemp = eventStartTime - (costTimeInMillis * 60);
			break;
		case 3:
			timeInMillisTemp = eventStartTime - (costTimeInMillis * 24 * 60);
			break;
		case 4:
			timeInMillisTemp = eventStartTime - (costTimeInMillis * 7 * 24 * 60);
			break;
		}
		return timeInMillisTemp;
	}

	public static long getTimeInMillisByFdTimeUnit(long eventStartTime,
			int distanceTime, double fdBeforeTime, int fdTimeUnit, int curTime) {
		// Works like the int version but keeps fractions; for example, 1.5 with code 2 gives 90000
		// ms times 60, which is 90 minutes before the start.
		long costTimeInMillis = (long) ((fdBeforeTime - (distanceTime * curTime)) * 60.0 * 1000.0);
		// 提醒时间
		long timeInMillisTemp = eventStartTime;

		switch (fdTimeUnit) {
		case 1:
			timeInMillisTemp = eventStartTime - costTimeInMillis;
			break;
		case 2:
			timeInMillisTemp = eventStartTime - (costTimeInMillis * 60);
			break;
		case 3:
			timeInMillisTemp = eventStartTime - (costTimeInMillis * 24 * 60);
			break;
		case 4:
			timeInMillisTemp = eventStartTime - (costTimeInMillis * 7 * 24 * 60);
			break;
		}
		return timeInMillisTemp;
	}
	
	public static String getCronExpression(long timeInMillis) {
		// The calendar uses the default time zone before the Quartz context formats it.
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(timeInMillis);

		return SysQuartzModelContext.getCronExpression(calendar);
	}
}

/*
 * Reformats a date string from one pattern to another.
 */
package com.selnotix.kmss.sys.formula.provider.function;

import com.selnotix.kmss.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期转换
 * 
 */
public class DateConvertFunction {

	public static String convertDateToString(String dateStr, String format,
			String formatNow) throws Exception {
		// A blank input or blank target pattern returns dateStr unchanged.
		if (StringUtil.isNull(dateStr) || StringUtil.isNull(formatNow)) {
			return dateStr;
		}
		Date date = null;
		// With no source pattern, dateStr is read as epoch milliseconds.
		if (StringUtil.isNull(format)) {
			date = new Date(Long.valueOf(dateStr));
		} else {
			SimpleDateFormat df = new SimpleDateFormat(format);
			date = df.parse(dateStr);
		}
		if (date == null) {
			return null;
		}
		SimpleDateFormat df = new SimpleDateFormat(formatNow);
		return df.format(date);
	}

}

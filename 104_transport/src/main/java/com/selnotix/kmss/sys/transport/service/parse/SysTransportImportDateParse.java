/*
 * Normalises a date, datetime or time cell to the current user's format for the property type. A
 * numeric cell with a date format is read directly; other cells have their text tried against the
 * user's pattern and then a fixed list of patterns. Success rewrites the cell string and returns
 * true. Failure records an error with the 1-based row number, blanks the field in the row map and
 * returns false.
 */
package com.selnotix.kmss.sys.transport.service.parse;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.transport.service.ISysTransportImportPropertyParse;
import com.selnotix.kmss.sys.transport.service.spring.ImportInDetailsCellContext;
import com.selnotix.kmss.sys.transport.service.spring.SysTransportTableUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 日期、日期时间、时间单元格：转为属性类型对应的当前用户日期格式；无法识别时记录错误并清空该字段
 */
public class SysTransportImportDateParse implements ISysTransportImportPropertyParse {

	/**
	 * Tried in this order after the user's pattern; each must match strictly and consume the whole
	 * text.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "HH:mm:ss", "HH:mm" };

	@Override
	public boolean parse(ImportInDetailsCellContext context) throws Exception {
		SysDictCommonProperty property = context.getProperty();
		Locale locale = ResourceUtil.getLocaleByUser();
		Cell cell = context.getCell();
		Date date = null;
		if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC
				&& org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
			date = cell.getDateCellValue();
		} else {
			date = parseText(context.getCellString(), locale, property.getType());
		}
		if (date == null) {
			context.getContentMessage().addError(new KmssMessage(
					"sys-transport:sysTransport.import.dataError.notDate",
					context.getIndex() + 1,
					SysTransportTableUtil.getSysSimpleOrExtendPropertyMessage(property, locale)));
			context.getTemp().put(context.getPropertyName(), "");
			return false;
		}
		context.setCellString(DateUtil.convertDateToString(date,
				property.getType().toLowerCase(), locale));
		return true;
	}

	/**
	 * 依次按用户的该类型日期格式和常用格式解析文本
	 */
	private Date parseText(String text, Locale locale, String type) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		String userPattern = DateUtil.getPattern(type.toLowerCase(), locale);
		// The user's pattern is tried first, so text written in the user's own format wins over
		// the fixed patterns.
		for (String pattern : new String[] { userPattern }) {
			Date date = tryParse(value, pattern);
			if (date != null) {
				return date;
			}
		}
		for (String pattern : PATTERNS) {
			Date date = tryParse(value, pattern);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	private Date tryParse(String value, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects out-of-range fields, so day 30 in February fails instead of
		// rolling into March.
		format.setLenient(false);
		try {
			Date date = format.parse(value);
			// 整串都要被解析，"2020-01-01 10:00" 不当作日期 "2020-01-01"
			ParsePosition position = new ParsePosition(0);
			// The second parse only measures how far the pattern reaches. A time-only text such as
			// "10:30", accepted by HH:mm, yields that time on the epoch day.
			format.parse(value, position);
			return position.getIndex() == value.length() ? date : null;
		} catch (ParseException e) {
			return null;
		}
	}
}

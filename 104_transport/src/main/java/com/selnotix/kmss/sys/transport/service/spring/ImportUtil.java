/*
 * Static helpers that turn POI cells into strings or typed values for import. getCellValue turns a
 * cell into text according to its cell type. The property-aware methods add date formatting or
 * typed conversion on top of it, and formatString cleans numeric text so whole numbers lose their
 * trailing zeros.
 */
package com.selnotix.kmss.sys.transport.service.spring;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 导入时读取Excel单元格
 */
public class ImportUtil {

	private static final Pattern TRAILING_ZERO_DECIMAL = Pattern.compile("^-?\\d+\\.0+$");

	private static final Pattern SCIENTIFIC = Pattern.compile("^-?\\d+(\\.\\d+)?[eE][-+]?\\d+$");

	/**
	 * 单元格的文本：空单元格为""；数字去掉多余的小数0；日期格式的数字转为"yyyy-MM-dd HH:mm"（无时间时为日期）；
	 * 公式取缓存的结果
	 */
	public static String getCellValue(Cell cell) {
		if (cell == null) {
			return "";
		}
		return getCellValue(cell, cell.getCellType());
	}

	private static String getCellValue(Cell cell, int cellType) {
		switch (cellType) {
		case Cell.CELL_TYPE_STRING:
			return cell.getRichStringCellValue().getString().trim();
		case Cell.CELL_TYPE_NUMERIC:
			if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
				Date date = cell.getDateCellValue();
				// A date-formatted number is rendered with date and time, and shortened to the
				// date alone when the time is exactly midnight to the minute.
				String datetime = DateUtil.convertDateToString(date, DateUtil.PATTERN_DATETIME);
				return datetime.endsWith(" 00:00")
						? DateUtil.convertDateToString(date, DateUtil.PATTERN_DATE) : datetime;
			}
			// BigDecimal.valueOf keeps the double's shortest decimal form, e.g. 12.0 gives "12.0",
			// which formatString turns into "12".
			return formatString(BigDecimal.valueOf(cell.getNumericCellValue()).toPlainString());
		case Cell.CELL_TYPE_BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		case Cell.CELL_TYPE_FORMULA:
			// A formula cell is read again using the type of its cached result, so no formula is
			// evaluated here.
			return getCellValue(cell, cell.getCachedFormulaResultType());
		default:
			return "";
		}
	}

	/**
	 * 按属性类型读取单元格：日期类属性按属性的日期格式（Date、DateTime、Time）输出，其它同getCellValue(Cell)
	 */
	public static Object getCellValue(Cell cell, SysDictCommonProperty property, Locale locale) {
		if (cell != null && property != null && property.isDateTime()
				&& cell.getCellType() == Cell.CELL_TYPE_NUMERIC
				&& org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
			return DateUtil.convertDateToString(cell.getDateCellValue(),
					property.getType().toLowerCase(), locale);
		}
		return getCellValue(cell);
	}

	/**
	 * 单元格中的一个或多个值（以分隔符分开，为空时用分号），按属性类型转换：
	 * Integer、Long、Double、BigDecimal、Boolean（是/否、true/false、1/0）、日期类为Date，其它为文本
	 */
	public static List<Object> getCellValueList(Cell cell, SysDictCommonProperty property,
			String separator, Locale locale) throws Exception {
		List<Object> values = new ArrayList<Object>();
		// A date-formatted numeric cell for a date property is returned as one Date without
		// splitting.
		if (cell != null && property.isDateTime() && cell.getCellType() == Cell.CELL_TYPE_NUMERIC
				&& org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
			values.add(cell.getDateCellValue());
			return values;
		}
		String text = getCellValue(cell);
		if (StringUtil.isNull(text)) {
			return values;
		}
		// A given separator is quoted so characters like '|' or '.' are matched literally rather
		// than as regex syntax.
		String regex = StringUtil.isNull(separator) ? "[;；]" : Pattern.quote(separator);
		for (String item : text.split(regex)) {
			if (StringUtil.isNotNull(item.trim())) {
				values.add(convert(item.trim(), property, locale));
			}
		}
		return values;
	}

	private static Object convert(String value, SysDictCommonProperty property, Locale locale)
			throws Exception {
		String type = property.getType();
		if ("Integer".equalsIgnoreCase(type)) {
			// intValueExact throws ArithmeticException for a fractional or out-of-range value such
			// as "12.5".
			return new BigDecimal(value).intValueExact();
		} else if ("Long".equalsIgnoreCase(type)) {
			return new BigDecimal(value).longValueExact();
		} else if ("Double".equalsIgnoreCase(type)) {
			return Double.valueOf(value);
		} else if ("BigDecimal".equalsIgnoreCase(type)) {
			return new BigDecimal(value);
		} else if ("Boolean".equalsIgnoreCase(type)) {
			// Any text other than these three gives false, not an error.
			return "true".equalsIgnoreCase(value) || "1".equals(value) || "是".equals(value);
		} else if (property.isDateTime()) {
			return new SimpleDateFormat(DateUtil.getPattern(type.toLowerCase(), locale)).parse(value);
		}
		return value;
	}

	/**
	 * 数字文本的规范化："12.0"为"12"，科学计数法转为普通写法，其它文本不变
	 */
	public static String formatString(String value) {
		if (StringUtil.isNull(value)) {
			return value;
		}
		String text = value;
		// Scientific notation is expanded first, e.g. "1.5E3" becomes "1500", so the later checks
		// see plain digits.
		if (SCIENTIFIC.matcher(text).matches()) {
			text = new BigDecimal(text).toPlainString();
		}
		// Only zeros after the point: "-3.00" becomes "-3".
		if (text.indexOf('.') > -1 && TRAILING_ZERO_DECIMAL.matcher(text).matches()) {
			return text.substring(0, text.indexOf('.'));
		}
		if (text.indexOf('.') > -1 && text.matches("^-?\\d+\\.\\d+$")) {
			// Other decimals lose only their trailing zeros, e.g. "1.250" becomes "1.25".
			return new BigDecimal(text).stripTrailingZeros().toPlainString();
		}
		return text;
	}
}

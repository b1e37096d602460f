/*
 * Builds the data behind a calendar view: day lists for a month or a week, time slots inside one
 * day, a date-range query condition taken from request parameters, summary text and a display
 * color for a record. Display strings come from formatValue, which generateFormula and
 * buildSummary apply after a formula is evaluated. Color rules read from a display-set JSON are
 * tested through judgeMatch, which relies on equalsTwoValues and compareTwoValues to compare a
 * record's field value with a rule's value. The metadata parser is looked up from Spring on first
 * use and kept in a static field for getValue.
 */
package com.selnotix.kmss.sys.modeling.base.business.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.base.business.json.CalendarConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingConditionEntry;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingWhereEntry;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingOperatorTranslate;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.result.util.hql.ListviewHQLUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日历工具类
 */
public class ModelingCalendarUtil {
	private static Logger logger = LoggerFactory
			.getLogger(ModelingCalendarUtil.class);
	public static String CATEGORY_DATETIME = "dateTime";

	public static String CATEGORY_FIELD = "field";

	public static String DATETIME_WEEK = "0";
	public static String DATETIME_DAY = "1";
	public static String DATETIME_MONTH = "2";

	/**
	 * Pattern for slot values in getDayTable, while DAY_FORMART is the pattern for month and week
	 * day values; each item also carries its pattern under "type".
	 */
	public static String TIME_FORMART = "yyyy-MM-dd HH:mm";
	public static String DAY_FORMART = "yyyy-MM-dd";

	private static int M_NAN = -1;
	private static int M_NEQ = 0;
	private static int M_EQ = 1;
	private static int M_LESS = 2;
	private static int M_GREATER = 3;

	/**
	 * Filled on the first getSysMetadataParser call; later calls reuse the same bean.
	 */
	private static ISysMetadataParser sysMetadataParser;

	public static ISysMetadataParser getSysMetadataParser() {
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}

	/**
	 * The result only reports whether the calendar exists and its fdConfig parses as a JSON
	 * object; a parse failure is logged and gives false instead of throwing.
	 */
	public static boolean buildCalendarConfig(ModelingCalendar modelingCalendar,
			CalendarConfig buildTableConfig) {
		if (modelingCalendar == null) {
			return false;
		}
		String cfgString = modelingCalendar.getFdConfig();
		try {
			JSONObject cfgJson = JSONObject.fromObject(cfgString);
			return true;
		} catch (Exception e) {
			logger.warn("日历数据解析失败", e);
			return false;
		}
	}

	/**
	 * 根据提供的日期计算该月的所有天
	 *
	 * @param date
	 * @return
	 */
	public static JSONArray getMonthTable(Date date) {
		JSONArray data = new JSONArray();

		new SimpleDateFormat("yyyy-MM-dd");
		// Uses the default time zone and locale, so the days produced follow the server's
		// calendar.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.get(Calendar.DAY_OF_WEEK);
		// Taken before the calendar is moved, so it is the length of the given date's month: 31
		// for March, 29 for February in a leap year.
		int dateNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Stepping back by the day of the month lands on the last day of the previous month, so
		// the loop's first increment yields the 1st; for the 15th of March it goes back 15 days to
		// the end of February, then day one is 1 March.
		calendar.add(Calendar.DAY_OF_MONTH, -currentDay);
		for (int i = 0; i < dateNum; i++) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			JSONObject item = new JSONObject();
			// idx counts from 0 while text is the 1-based day number, so idx 0 has text "1".
			item.put("idx", i);
			String text = Integer.toString(i + 1);
			item.put("text", text);
			String value = DateUtil.convertDateToString(calendar.getTime(),
					DAY_FORMART);
			item.put("value", value);
			item.put("type", DAY_FORMART);
			data.add(item);
		}
		return data;
	}

	/**
	 * 根据提供的日期计算所在周的所有天
	 *
	 * @param date
	 * @return
	 */
	public static JSONArray getWeekTable(Date date) {
		JSONArray data = new JSONArray();
		// "E" formats the short weekday name in the default locale, used as the label prefix.
		SimpleDateFormat sdf = new SimpleDateFormat("E");
		Calendar calendar = Calendar.getInstance();
		// The calendar is reset and moved to midnight so every produced day starts at 00:00.
		calendar.clear();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// In a Sunday-first locale the start is shifted one day forward and Sunday counts as 8, so
		// the list runs Monday to Sunday; for a Sunday input, +1 then -8 lands on the previous
		// Sunday and the first step gives the Monday six days before it, keeping the input as the
		// last day.
		if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
			calendar.add(Calendar.DATE, 1);
			if (dayOfWeek == Calendar.SUNDAY) {
				dayOfWeek += 7;
			}
		}
		// Outside a Sunday-first locale no shift applies, so subtracting DAY_OF_WEEK and then
		// adding one starts the list on the Sunday on or before the date; a Wednesday (4) goes
		// back four days to Saturday and the first step gives Sunday.
		calendar.add(Calendar.DATE, -dayOfWeek);
		for (int i = 0; i < 7; i++) {
			calendar.add(Calendar.DATE, 1);
			JSONObject item = new JSONObject();
			item.put("idx", i);
			// Label is the weekday name followed by the month and day in parentheses.
			String text = sdf.format(calendar.getTime()) + "("
					+ DateUtil.convertDateToString(calendar.getTime(), "MM-dd")
					+ ")";
			item.put("text", text);
			String value = DateUtil.convertDateToString(calendar.getTime(),
					DAY_FORMART);
			item.put("value", value);
			item.put("type", DAY_FORMART);
			data.add(item);
		}
		return data;
	}

	/**
	 * 根据提供的设置时间和颗粒度获取从某一天的开始到结束的t时间颗粒度对象
	 *
	 * @param start
	 *            开始时间，整型数字
	 * @param end
	 *            结束时间，整型数字
	 * @param number
	 *            间隔数
	 * @param unit
	 *            时间单位：s（秒），m（分钟），h（小时），d（天），其他按秒计算
	 * @param date
	 * @return
	 */
	public static JSONArray getDayTable(Integer start, Integer end,
			Integer number, String unit, Date date) {
		JSONArray data = new JSONArray();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// An inverted range gives an empty array rather than an error.
		if (start > end) {
			return data;
		}
		Long startTime = getTime(start, date);
		Long endTime = getTime(end, date);
		// A null unit throws NullPointerException from the string switch in getSplitTime.
		long splitTime = getSplitTime(number, unit);
		int i = 0;
		// Slots run from start to end inclusive; with start 8, end 24, number 2 and unit "h" they
		// are 08:00, 10:00 up to 22:00, then a final midnight slot.
		for (Long current = startTime; current <= endTime; current = current + splitTime) {
			JSONObject item = new JSONObject();
			item.put("idx", i);
			String value = DateUtil
					.convertDateToString(new Date(current), TIME_FORMART);
			item.put("value", value);
			item.put("type", TIME_FORMART);
			String text = sdf.format(current);
			item.put("text", text);
			// A later slot that formats as 00:00 has reached the next day; its label becomes 23:59
			// and the loop stops, while its value still holds the next day's date at 00:00.
			if (i > 0 && "00:00".equals(text)) {
				text = "23:59";
				item.put("text", text);
				data.add(item);
				break;
			}
			data.add(item);
			i++;
		}
		return data;
	}

	/**
	 * Hour 24 rolls to the next day's 00:00, so a slot on midnight is the last one and no slot of
	 * the next day follows. Milliseconds are reset to zero.
	 */
	private static Long getTime(int hourOfDay, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date startDate = calendar.getTime();

		return startDate.getTime();
	}

	/**
	 * Compares whole days only: both strings and the current time are cut to midnight, so true
	 * means today lies between start and end inclusive.
	 */
	public static Boolean getIsToday(String start, String end) {
		Boolean flag = false;
		Date startDate = DateUtil
				.convertStringToDate(start);
		Date endDate = DateUtil
				.convertStringToDate(end);
		Long startTime = getTime(0, startDate);
		Long endTime = getTime(0, endDate);
		Long today = getTime(0, new Date());
		if (startTime <= today && endTime >= today) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns the step in milliseconds, e.g. 30 and "m" give 1000*60*30 = 1,800,000; an unknown
	 * unit leaves the base of 1000, so the number counts seconds.
	 */
	private static long getSplitTime(int number, String unit) {
		long basic = 1000l;
		switch (unit) {
		case "s":
			basic = basic * 1;
			break;
		case "m":
			basic = basic * 60;
			break;
		case "h":
			basic = basic * 60 * 60;
			break;
		case "d":
			basic = basic * 60 * 60 * 24;
			break;
		}
		return basic * number;
	}

	private static int NO_FOUND = -1;

	/**
	 * Expects six hex digits without the leading '#'; "4285F4" gives r=66, g=133, b=244 and, with
	 * "0.2", "rgba(66,133,244,0.2)". Non-hex input throws NumberFormatException and transparency
	 * is copied as given.
	 */
	public static String getRGBA(String color, String transparency) {
		int uColor = Integer.parseInt(color, 16); // 颜色信息为十六进制
		int r = (uColor >> 16) & 0xFF; // 转换R值
		int g = (uColor >> 8) & 0xFF; // 转换G值
		int b = uColor & 0xFF; // 转换B值

		String rgba = new StringBuilder("rgba(").append(r).append(",").append(g)
				.append(",").append(b).append(",").append(transparency)
				.append(")").toString();
		return rgba;
	}

	/**
	 * 格式化
	 *
	 * @param o
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public static String formatValue(Object o, String type) throws Exception {
		// Null always formats to an empty string, whatever the type.
		String value = "";
		if (o == null) {
			return value;
		}
		// The type checks run before the class checks and cast o to Date, so a non-Date value with
		// one of these three types throws ClassCastException.
		if ("Date".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString(((Date) o),
					"date", null);
		}
		if ("Time".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString((Date) o, "HH:mm");
		}

		if ("DateTime".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString(((Date) o),
					"datetime", null);
		}
		if (o instanceof SysOrgElement) {
			value = ((SysOrgElement) o).getFdName();
		} else if (o instanceof Date) {
			value = DateUtil.convertDateToString((Date) o,
					null);
		} else if (o instanceof java.util.List) {
			// List items are joined with ";"; null items and empty maps are skipped and the
			// separator is only added once text exists, so [org A, null, map with name X] becomes
			// "A;X" with no empty segments.
			StringBuffer sb = new StringBuffer();
			List l = (List) o;
			if (!ArrayUtil.isEmpty(l)) {
				for (int i = 0; i < l.size(); i++) {
					Object oi = l.get(i);
					if (oi == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append(";");
					}
					if (oi instanceof SysOrgElement) {
						sb.append(((SysOrgElement) oi).getFdName());
					} else if (oi instanceof IBaseModel) {// 如果是IBaseModel，就返回其id
						sb.append(((IBaseModel) oi).getFdId());
					} else if (oi instanceof Map) {
						Map mvalue = (Map) oi;
						if (mvalue.isEmpty()) {
							continue;
						}
						if (mvalue.containsKey("name")) {
							sb.append(mvalue.get("name"));
						} else {
							sb.append(oi.toString());
						}
					} else if (oi instanceof Date) {
						sb.append(DateUtil.convertDateToString((Date) oi,
								null));
					} else {
						sb.append(oi.toString());
					}
				}
			}
			value = sb.toString();
		} else {
			// Any other value, strings included, is left to ModelingFormulaUtil with the given
			// type.
			value = ModelingFormulaUtil.formatValueToString(o, type);
		}
		return value;
	}

	/**
	 * Returns null unless both fdStart and fdEnd are present and the property is a date or time
	 * field; callers must handle the null.
	 */
	public static ModelingWhereEntry buildWhereEntry(RequestContext request,
			SysDictCommonProperty property, int index) {
		String fdStart = request.getParameter("fdStart");
		String fdEnd = request.getParameter("fdEnd");
		ModelingWhereEntry whereEntry = null;
		if (StringUtil.isNotNull(fdStart) && StringUtil.isNotNull(fdEnd)
				&& ListviewHQLUtil.isDateOrTimeProperty(property)) {
			whereEntry = new ModelingWhereEntry(index);
			whereEntry.setEntry(new ModelingConditionEntry(property));
			// The combined value keeps both bounds separated by ";", while the first and second
			// values hold them apart for the between operator.
			String value = new StringBuilder(fdStart).append(";").append(fdEnd)
					.toString();
			whereEntry.setValue(value);
			whereEntry.setValueFirst(fdStart);
			whereEntry.setValueSecond(fdEnd);
			whereEntry.setOperate(ModelingOperatorTranslate.ABRIDGE_BT); // 区间
			whereEntry.setIncludeSub(false); // 不包含子孙
			whereEntry.setNullQuery(false); // 不查询空值
		}
		return whereEntry;
	}

	/**
	 * Linear scan returning the first property whose name matches, or null; fieldName must not be
	 * null.
	 */
	public static SysDictCommonProperty findSysDictCommonProperty(
			ModelingAppListviewBase listView, String fieldName) {
		List<SysDictCommonProperty> properties = ModelingAppListviewDictUtil
				.getProperties(listView);
		SysDictCommonProperty fieldProperty = null;
		for (int i = 0; i < properties.size(); i++) {
			SysDictCommonProperty p = properties.get(i);
			if (fieldName.equals(p.getName())) {
				fieldProperty = p;
				break;
			}
		}
		return fieldProperty;
	}

	/**
	 * Each element must be a fastjson object with value, label and name; value is a formula
	 * evaluated against the record.
	 */
	public static com.alibaba.fastjson.JSONArray buildSummary(
			com.alibaba.fastjson.JSONArray fdSummary,
			ModelingAppModelMainBase mainBase) {
		com.alibaba.fastjson.JSONArray summaryJsonArray = new com.alibaba.fastjson.JSONArray();
		try {

			// Any exception stops the loop and is logged, so the caller gets only the entries
			// built before the failure.
			for (Object obj : fdSummary) {
				com.alibaba.fastjson.JSONObject summaryJson = (com.alibaba.fastjson.JSONObject) obj;
				com.alibaba.fastjson.JSONObject summary = new com.alibaba.fastjson.JSONObject();
				Object summaryValue = generateFormula(mainBase,
						summaryJson.getString("value"));
				// 处理日期等特定格式
				summary.put("value", formatValue(summaryValue, null));
				summary.put("label", summaryJson.getString("label"));
				summary.put("name", summaryJson.getString("name"));
				summaryJsonArray.add(summary);
			}
			return summaryJsonArray;
		} catch (Exception e) {
			logger.error("解析摘要信息失败", e);
		}
		return summaryJsonArray;
	}

	/**
	 * An empty formula gives "" without evaluation.
	 */
	public static String generateFormula(ModelingAppModelMainBase model,
			String formulaValue) throws Exception {
		String result = "";
		if (StringUtil.isNotNull(formulaValue)) {
			Object formulaResult = ModelingFormulaUtil
					.getValueByExpressionForShow(model, formulaValue);
			result = formatValue(formulaResult, null);
			// When evaluation yields nothing, the formula text itself is returned if it is a
			// quoted literal with no inner quote (kept with its quotes, so "Hello" in quotes comes
			// back quoted) or if it contains no '$'; otherwise the result stays "".
			if (StringUtil.isNull(result)) {
				if (formulaValue.startsWith("\"")
						&& formulaValue.endsWith("\"")) {
					String ts = formulaValue.substring(1,
							formulaValue.length() - 1);
					if (ts.indexOf("\"") == -1) {
						result = formulaValue;
					}
				} else if (formulaValue.indexOf("$") == -1) {
					result = formulaValue;
				}
			}
		}
		return result;
	}

	/**
	 * Decides one record's colors from the first display rule stored under the shown field's key;
	 * every path that does not pick the rule's field colors returns the default set.
	 */
	public static com.alibaba.fastjson.JSONObject buildColor(
			ModelingAppModelMainBase model,
			com.alibaba.fastjson.JSONObject fdDisplaySet,
			com.alibaba.fastjson.JSONObject fdCalendarShowField)
			throws Exception {
		com.alibaba.fastjson.JSONObject defaultColor = new com.alibaba.fastjson.JSONObject();
		defaultColor.put("fontColor", "#333333");
		defaultColor.put("backgroundColor", "#4285F4");
		defaultColor.put("rowBackgroundColor", "rgba(66,133,244,0.2)");

		// fdCalendarShowField must be non-null; a missing field name yields the default colors.
		String field = fdCalendarShowField.getString("field");

		if (StringUtil.isNotNull(field) && fdDisplaySet != null) {
			com.alibaba.fastjson.JSONArray displaySet = fdDisplaySet
					.getJSONArray(field);
			if (displaySet != null && displaySet.size() > 0) {
				// 只解析第一条
				com.alibaba.fastjson.JSONObject fieldDisplaySet = (com.alibaba.fastjson.JSONObject) displaySet
						.get(0);
				// Rules must carry whereType and field objects; these lookups run outside the try,
				// so failures here reach the caller.
				com.alibaba.fastjson.JSONObject whereType = fieldDisplaySet
						.getJSONObject("whereType");
				String whereTypeValue = whereType.getString("whereTypeValue");
				if (StringUtil.isNull(whereTypeValue)) {
					// An empty condition mode is treated as "0".
					whereTypeValue = "0";
				}
				com.alibaba.fastjson.JSONArray where = fieldDisplaySet
						.getJSONArray("where");
				com.alibaba.fastjson.JSONObject fieldColor = fieldDisplaySet
						.getJSONObject("field");
				String backgroundColor = fieldColor
						.getString("backgroundColor");
				// The row color is the rule's background without its first character, expected to
				// be '#', at alpha 0.2; no background gives an empty row color.
				fieldColor
						.put("rowBackgroundColor",
								StringUtil.isNull(backgroundColor) ? ""
										: getRGBA(backgroundColor.substring(1),
												"0.2"));
				Object fieldValue = ModelingFormulaUtil.getValue(field, model);
				Boolean isOk = true;
				try {
					// Mode "2" applies the rule's colors without looking at any condition.
					if ("2".equals(whereTypeValue)) {
						return fieldColor;
					}
					// With no conditions, modes "0" and "1" both fall back to the default colors.
					if (where == null || where.size() == 0) {
						// 没有条件时返回默认颜色
						return defaultColor;
					}
					// Each condition names a field id in name.value whose record value is
					// compared, and name.type selects enum matching in mode "0".
					for (Object obj : where) {
						JSONObject jsonObject = JSONObject.fromObject(obj);
						JSONObject expression = jsonObject.optJSONObject("expression");
						JSONObject exName = jsonObject.optJSONObject("name");
						String whereFieldId = exName.getString("value");
						String whereFieldIdType = exName.getString("type");
						Object selectFieldvalue = ModelingFormulaUtil
								.getValue(whereFieldId, model);
						// Conditions without an expression are skipped and count neither for nor
						// against the rule.
						if (expression == null || !expression.keys().hasNext()) {
							// 无内容参与计算
							continue;
						}
						String match = jsonObject.getString("match");
						JSONObject type = jsonObject.optJSONObject("type");
						String typeValue = type.optString("value");
						String expressionValue = expression.optString("value");
						Object expValue = expressionValue;
						// Type "4" treats the expression as a formula on the record; an org
						// element result is reduced to its id and a null result falls back to the
						// raw text.
						if ("4".equals(typeValue)) {
							// 如果是js表达式,需要处理成真实的值
							expValue = ModelingFormulaUtil.getValueByExpression(
									model, expressionValue);
							if (expValue instanceof SysOrgElement) {
								expValue = ((SysOrgElement) expValue).getFdId();
							} else {
								expValue = expValue == null ? expressionValue
										: expValue;
							}
						}
						// Mode "0" needs every condition to hold: an empty type value counts as
						// satisfied, an enum mismatch ends the loop with isOk false, and any other
						// mismatch returns the default colors at once.
						if ("0".equals(whereTypeValue)) {
							if (StringUtil.isNull(typeValue)
									&& !"3".equals(typeValue)) {
								// 满足条件，进行着色
								isOk = true;
								continue;
							}
							// 判断条件是否满足，不满足跳出循环，直接return
							if ("enum".equals(whereFieldIdType)) {
								Boolean backisOk = ParameterUtil.judgeMatchEnum(match,
										expValue, selectFieldvalue);
								if(!backisOk) {
									isOk = false;
									break;
								}
							} else {
								Boolean backIsOk = judgeMatch(match, expValue,
										selectFieldvalue);
	
								if (Boolean.FALSE.equals(backIsOk)) {
									return defaultColor;
								}
							}
						} else if ("1".equals(whereTypeValue)) {
							if (StringUtil.isNull(typeValue)
									&& !"3".equals(typeValue)) {
								// 满足条件，进行着色
								return fieldColor;
							}
							// 判断条件是否满足
							Boolean backIsOk = judgeMatch(match, expValue,
									selectFieldvalue);
							if (Boolean.TRUE.equals(backIsOk)) {
								return fieldColor;
							}
						}
					}
					// Reached in mode "0" only when no condition failed; mode "1" with no match,
					// or any other mode value, gets the default colors.
					if (isOk && "0".equals(whereTypeValue)) {
						// 满足条件，进行着色
						return fieldColor;
					}
					// 不满足条件返回默认颜色
					return defaultColor;
				} catch (Exception e) {
					logger.error("构建显示样式颜色失败", e);
				}
				return defaultColor;
			} else {
				return defaultColor;
			}
		} else {
			return defaultColor;
		}
	}
	
	/**
	 * value is the record's field value and matchValue the condition value; a null field value
	 * fails every operator, and an unknown operator gives false.
	 */
	public static boolean judgeMatch(String match, Object matchValue,
			Object value) {
		if (value == null) {
			return false;
		}
		boolean isMatch = false;
		switch (match) {
		case "eq":
		case "=":
			isMatch = equalsTwoValues(value, matchValue);
			break;
		case "gt":
			isMatch = compareTwoValues(value, matchValue);
			break;
		case "lt":
			// "lt" only holds for dates and numbers that are neither greater than nor equal to the
			// condition value; e.g. Integer 5 with "3" is greater, so it fails while "gt"
			// succeeds.
			isMatch = (value instanceof Date || value instanceof Integer
					|| value instanceof Long || value instanceof Double
					|| value instanceof BigDecimal)
					&& !compareTwoValues(value, matchValue)
					&& !equalsTwoValues(value, matchValue);
			break;
		case "ge":
			isMatch = compareTwoValues(value, matchValue)
					|| equalsTwoValues(value, matchValue);
			break;
		case "le":
			isMatch = !compareTwoValues(value, matchValue)
					|| equalsTwoValues(value, matchValue);
			break;
		case "like":
			isMatch = includeTwoValues(value, matchValue);
			break;
		default:
			break;
		}
		return isMatch;
	}

	public static boolean includeTwoValues(Object v1, Object v2) {
		return ParameterUtil.includeTwoValues(v1, v2);
	}

	/**
	 * The checks run in order, so the first type that fits decides how both values are converted;
	 * string condition values are parsed into the field's type.
	 */
	public static boolean equalsTwoValues(Object v1, Object v2) {
		// BigDecimal values compare by compareTo, which ignores scale, so 1.0 and "1.00" are
		// equal.
		if (v1 instanceof BigDecimal) {
			if(v2 instanceof String) {
				BigDecimal value2 = new BigDecimal((String)v2);
				if (((BigDecimal) v1).compareTo(value2) == 0) {
					return true;
				}
				return false;
			} else {
				if (((BigDecimal) v1).compareTo((BigDecimal) v2) == 0) {
					return true;
				}
				return false;
			}
		}
		if (v2 instanceof Integer) {
			if (v1 instanceof String) {
				v1 = Integer.valueOf((String) v1);
			}
			return ((Integer) v1).equals((Integer) v2);
		}
		// An org element condition only matches a map field value whose "id" entry equals the
		// element's id.
		if (v2 instanceof SysOrgElement) {
			String fdId = ((SysOrgElement) v2).getFdId();
			if (v1 instanceof Map && ((Map) v1).containsKey("id")) {
				return fdId.equals(((Map) v1).get("id").toString());
			} else {
				return false;
			}
		}
		
		// For a date field the condition must be a string; both sides are cut to the minute, so a
		// time of 10:15:42 equals a condition of 10:15.
		if (v1 instanceof Date) {
			v2 = DateUtil.convertStringToDate((String) v2);
			v2 = removeSecond((Date) v2);
			v1 = removeSecond((Date) v1);
		}
		if (v1 instanceof SysOrgElement && (v2 instanceof String)) {
			String fdId = ((SysOrgElement) v1).getFdId();
			return fdId.equals(v2);
		}
		if (v1 instanceof HashMap && (v2 instanceof String)) {
			return ((HashMap) v1).get("id").equals(v2);
		}
		if (v1 instanceof Integer) {
			if (v2 instanceof String) {
				v2 = Integer.valueOf((String) v2);
			}
			return ((Integer) v1).equals((Integer) v2);
		}
		if (v1 instanceof Long) {
			if (v2 instanceof String) {
				v2 = Long.valueOf((String) v2);
			}
			return ((Long) v1).equals((Long) v2);
		}
		if (v1 instanceof Double) {
			if (v2 instanceof String) {
				v2 = Double.valueOf((String) v2);
			}
			return ((Double) v1).equals((Double) v2);
		}
		// Values of any other type fall back to equals on the field value.
		return v1.equals(v2);
	}

	/**
	 * True only when v1 is strictly greater than v2; types not handled here always give false.
	 */
	public static boolean compareTwoValues(Object v1, Object v2) {
		if (v1 instanceof Date) {
			if (v2 instanceof Date) {
				return ((Date) v1).after((Date) v2);
			} else {
				// A non-Date condition is turned to text and parsed as a date before comparing.
				v2 = ModelingFormulaUtil
						.convertStringToDate(v2.toString());
				return ((Date) v1).after((Date) v2);
			}

		}
		if (v1 instanceof Integer) {
			if (v2 instanceof String) {
				v2 = Integer.valueOf((String) v2);
			}
			if ((Integer) v1 > (Integer) v2) {
				return true;
			}
			return false;
		}
		if (v1 instanceof Long) {
			if (v2 instanceof String) {
				v2 = Long.valueOf((String) v2);
			}
			if ((Long) v1 > (Long) v2) {
				return true;
			}
			return false;
		}
		if (v1 instanceof Double) {
			if (v2 instanceof String) {
				v2 = Double.valueOf((String) v2);
			}
			if ((Double) v1 > (Double) v2) {
				return true;
			}
			return false;
		}
		if (v1 instanceof BigDecimal) {
			if(v2 instanceof String) {
				BigDecimal value2 = new BigDecimal((String)v2);
				// compareTo returns -1, 0 or 1 for BigDecimal, so 1 means greater; 2.50 against
				// "2.5" gives 0 and thus false.
				if (((BigDecimal) v1).compareTo(value2) == 1) {
					return true;
				}
				return false;
			} else {
				if (((BigDecimal) v1).compareTo((BigDecimal) v2) == 1) {
					return true;
				}
				return false;
			}
			
		}
		return false;
	}

	/**
	 * Keeps the minute and clears seconds and milliseconds; null stays null.
	 */
	public static Date removeSecond(Date date) {
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * 简单获取字段值，目前仅支持定义在表单字段的vlaue值
	 *
	 * @param key
	 * @param model
	 * @return
	 */
	public static String getValue(String key, IBaseModel model)
			throws Exception {
		String value = "";
		// This lookup runs outside the try, so its exceptions reach the caller.
		SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
		Map<String, SysDictCommonProperty> map = dictModel == null ? null
				: dictModel.getPropertyMap();
		try {
			if (dictModel != null) {
				// A dotted key such as "detail.amount" is only resolved when its first segment,
				// "detail", names a sub-table property; otherwise the value stays "".
				if (key.indexOf('.') > -1) { // 明细表中的key
					int index = key.indexOf(".");
					String firstPropertyName = key.substring(0, index);
					SysDictCommonProperty commonProperty = dictModel
							.getPropertyMap().get(firstPropertyName);
					if (commonProperty instanceof SysDictExtendSubTableProperty) {// 明细表字段
						Object rtnVal = ModelingFormulaUtil
								.getValue(key, model);
						if (commonProperty != null
								&& commonProperty.isEnum()
								&& rtnVal != null) {
							// Enum fields show the text mapped to the stored value instead of the
							// raw value.
							value = ModelingFormulaUtil.getEnumValue(
									commonProperty, rtnVal.toString(), null);
						} else {
							value = formatValue(rtnVal,
									commonProperty.getType());
						}
					}
				} else if (map.containsKey(key)) {
					SysDictCommonProperty property = map.get(key);
					// Plain keys are read through the metadata parser, and the property's type
					// then picks the date, time or other formatting.
					Object rtnVal = getSysMetadataParser().getFieldValue(model,
							key, false);
					if (property != null && property.isEnum() && rtnVal != null) {
						value = ModelingFormulaUtil.getEnumValue(property,
								rtnVal.toString(), null);
					} else {
						value = formatValue(rtnVal, property.getType());
					}

				}
			}
			return value;
		} catch (Exception e) {
			logger.error("根据变量id获取表单数据时出错！", e);
			return null;
		}
	}
}

/*
 * Turns a Gantt view's stored configuration and filters into HQL conditions, time-axis column
 * lists and per-record display data. swapWhere and buildWhereByCriteria both express filters as
 * field/operator/value JSON items. swapWhere renders its items through buildOrWhere or
 * buildNormalWhere, which append HQL fragments and bind named parameters on the caller's HQLInfo.
 * getWeekTable and getDayTable produce columns carrying idx, value, text and a type tag equal to
 * DAY_FORMART or TIME_FORMART, and indexOfTable places a record's date or date range onto columns
 * of that shape. buildDialog and buildColorCss evaluate configured expressions against one model
 * record to produce tooltip text and a background color.
 */
package com.selnotix.kmss.sys.modeling.base.business.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.modeling.base.business.json.GanttConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.util.ListviewEnumUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingGanttUtil {

	private static Logger logger = LoggerFactory
			.getLogger(ModelingGanttUtil.class);

	public static String CATEGORY_DATETIME = "dateTime";
	public static String CATEGORY_FIELD = "field";

	// unitType
	public static String DATETIME_WEEK = "0";
	public static String DATETIME_DAY = "1";
	/**
	 * Both the format of day-axis column values and their type tag; getDataMatchIdxByDateType
	 * chooses its comparison by matching the tag against this exact string.
	 */
	public static String TIME_FORMART = "yyyy-MM-dd HH:mm";
	/**
	 * Format and type tag for week-axis columns, whose values are compared by calendar day only.
	 */
	public static String DAY_FORMART = "yyyy-MM-dd";

	/**
	 * Results of getDataMatchIdxByDateType: M_LESS means the value lies before the column's time,
	 * M_GREATER after it, M_EQ at it; M_NAN marks a column lacking value or type, and M_NEQ an
	 * unknown type tag or a parse failure.
	 */
	private static int M_NAN = -1;
	private static int M_NEQ = 0;
	private static int M_EQ = 1;
	private static int M_LESS = 2;
	private static int M_GREATER = 3;

	/**
	 * 构建甘特配置
	 *
	 * @param modelingGantt
	 * @param buildTableConfig
	 * @return
	 */
	public static boolean buildGanttConfig(ModelingGantt modelingGantt,
			GanttConfig buildTableConfig) {
		// A null gantt yields false without touching the target config.
		if (modelingGantt == null) {
			return false;
		}
		String cfgString = modelingGantt.getFdConfig();
		try {
			// Any failure here, such as unparsable fdConfig or a missing "table" object, is logged
			// and reported as false rather than thrown.
			JSONObject cfgJSON = JSONObject.fromObject(cfgString);
			JSONObject table = cfgJSON.getJSONObject("table");
			// The passed GanttConfig is filled in place; the boolean result is the only signal of
			// whether that happened.
			buildTableConfig.buildTableConfig(table);
			return true;
		} catch (Exception e) {
			logger.warn("面板数据解析失败", e);
		}
		return false;
	}

	/**
	 * 构造硬编码的查询条件
	 * 
	 * @param whereTargets
	 * @param fdModelTableName
	 * @param xformTableName
	 * @param whereBuffer
	 * @param hqlInfo
	 * @param propertyMap
	 * @throws ParseException
	 */
	public static void swapWhere(List<WhereTarget> whereTargets,
			String fdModelTableName, String xformTableName,
			StringBuilder whereBuffer, HQLInfo hqlInfo,
			Map<String, SysDictCommonProperty> propertyMap)
			throws ParseException {
		// First pass collects regular conditions here as field/operator/value items; system
		// conditions are written straight into whereBuffer instead.
		JSONArray whereList = new JSONArray();
		// Maps the list view's match tokens to query operators; contain and notContain are added
		// as like and not like.
		Map optMap = ListviewEnumUtil.getOperatorMappingRelation();
		optMap.put("!{contain}", "like");
		optMap.put("!{notContain}", "not like");
		// Numbers the creator parameters so two "create" conditions bind distinct names,
		// _docCreator_0 and _docCreator_1.
		int index = 0;
		// 方式1.常规查询的列表View
		for (int i = 0; i < whereTargets.size(); i++) {
			WhereTarget whereTarget = whereTargets.get(i);
			if ("0".equals(whereTarget.getType().getValue())) {
				// 常规条件
				JSONObject item = new JSONObject();
				// 将逻辑符转换成QueryBuilder一致的
				String opt = whereTarget.getMatch();
				// A match token with no mapping drops the condition without any log entry.
				if (optMap.containsKey(opt)) {
					item.put("field", whereTarget.getName().getValue());
					item.put("operator", optMap.get(opt));
					item.put("value", whereTarget.getExpression().getValue());
					whereList.add(item);
				}
			} else if ("1".equals(whereTarget.getType().getValue())) {
				// 系统条件
				if ("create".equals(whereTarget.getInsystem())) {
					// Limits rows to documents whose creator is the current user.
					whereBuffer.append(" and ").append(fdModelTableName)
							.append(".docCreator.fdId=").append(":_docCreator_")
							.append(index);
					hqlInfo.setParameter("_docCreator_" + index,
							UserUtil.getUser().getFdId());
					index++;
				} else if ("approval".equals(whereTarget.getInsystem())) {
					// 待审
					if (hqlInfo.getJoinBlock() == null
							|| !hqlInfo.getJoinBlock()
									.contains(",LbpmExpecterLog ")) {
						// SysFlowUtil works on hqlInfo's where block, so the text built so far is
						// handed over first, then the buffer is replaced with the extended block;
						// later appends must continue from that combined text or the flow
						// restriction would be lost.
						hqlInfo.setWhereBlock(whereBuffer.toString());
						SysFlowUtil.buildLimitBlockForMyApproval(
								fdModelTableName, hqlInfo);
						whereBuffer.delete(0, whereBuffer.length());
						whereBuffer.append(hqlInfo.getWhereBlock());
						hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
								SysAuthConstant.AllCheck.NO);
					}
				} else if ("approved".equals(whereTarget.getInsystem())) {
					// 已审
					if (hqlInfo.getJoinBlock() == null
							|| !hqlInfo.getJoinBlock()
									.contains(",LbpmHistoryWorkitem ")) {
						hqlInfo.setWhereBlock(whereBuffer.toString());
						SysFlowUtil.buildLimitBlockForMyApproved(
								fdModelTableName, hqlInfo);
						whereBuffer.delete(0, whereBuffer.length());
						whereBuffer.append(hqlInfo.getWhereBlock());
						hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
								SysAuthConstant.AllCheck.NO);
					}
				}
			}
		}

		// 方式2.视图扩展
		List<String> conditionList = new ArrayList<>();
		JSONObject json = null;
		// Second pass renders each collected item into an HQL fragment; the loop index becomes
		// part of the parameter names, keeping them unique per item.
		for (int i = 0; i < whereList.size(); i++) {
			json = (JSONObject) whereList.get(i);
			String field = json.getString("field");
			// Fields not in the data dictionary are logged and skipped, since no table or type can
			// be chosen for them.
			if (!propertyMap.containsKey(field)) {
				// 打印错误日志
				logger.warn(new StringBuilder().append("数据字典不存在该字段：")
						.append(field).append(" 主文档：").append(fdModelTableName)
						.append(" 表单：").append(xformTableName).toString());
				continue;
			}
			SysDictCommonProperty property = propertyMap.get(field);
			String fieldTable = null;
			// Extended properties are columns of the form table; all others belong to the main
			// model table.
			if (property instanceof SysDictExtendProperty) {
				// 扩展字段
				fieldTable = xformTableName;
			} else {
				fieldTable = fdModelTableName;
			}

			boolean todoOrWhere = false;
			Object value = json.get("value");
			if (value instanceof String) {
				String str = (String) value;
				// Only a pipe after the first character selects the OR form: "a|b" is split, while
				// "|a" is treated as one value.
				if (str.indexOf("|") > 0) {
					todoOrWhere = true;
				}
			}
			String whereItem = null;
			if (todoOrWhere) {
				whereItem = buildOrWhere(json, fieldTable, hqlInfo, i,
						property);
			} else {
				whereItem = buildNormalWhere(json, fieldTable, hqlInfo, i,
						property);
			}
			conditionList.add(whereItem);
		}
		String linkType = "and";
		// Fragments are joined with " and " and wrapped in one pair of parentheses; the text opens
		// with " and ", so it follows whatever condition whereBuffer already holds.
		if (conditionList.size() > 0) {
			// 条件相加（NOT不考虑）
			whereBuffer.append(" and (")
					.append(list2Str(conditionList, " " + linkType + " "))
					.append(")");
		}
	}

	/**
	 * Builds seven day columns for the current week, each with a yyyy-MM-dd value, a weekday label
	 * and the DAY_FORMART tag.
	 */
	public static JSONArray getWeekTable() {
		JSONArray data = new JSONArray();

		SimpleDateFormat sdf = new SimpleDateFormat("E");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// With a Sunday-first calendar and today a Wednesday (4), +1 then -4 lands on Sunday, and
		// since the loop adds a day before each column, the columns run Monday to Sunday; a
		// Monday-first calendar gives Sunday to Saturday for the same day.
		if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.add(Calendar.DAY_OF_MONTH, -dayOfWeek);
		for (int i = 0; i < 7; i++) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			JSONObject item = new JSONObject();
			item.put("idx", i);
			// Label is the short weekday name from the default locale followed by the day as MM-dd
			// in parentheses.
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
	 * Builds today's time slots from hour start to hour end, one column per step of number units,
	 * tagged TIME_FORMART; start above end gives an empty array.
	 */
	public static JSONArray getDayTable(Integer start, Integer end,
			Integer number, String unit) {
		JSONArray data = new JSONArray();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		if (start > end) {
			return data;
		}
		// Both bounds are today's times at the given hours; an end of 24 becomes 23:59:59.
		Long startTime = getTime(start);
		Long endTime = getTime(end);
		// For example number 30 with unit "m" gives a step of 1,800,000 ms, so hours 8 to 10 give
		// slots 08:00, 08:30, 09:00, 09:30 and 10:00.
		long splitTime = getSplitTime(number, unit);

		int i = 0;
		// The end time itself is included only when a step lands on it exactly.
		for (Long current = startTime; current <= endTime; current += splitTime) {
			JSONObject item = new JSONObject();
			item.put("idx", i);
			String value = DateUtil.convertDateToString(new Date(current),
					TIME_FORMART);
			item.put("value", value);
			item.put("type", TIME_FORMART);
			// SimpleDateFormat accepts the Long directly because DateFormat formats Number
			// arguments as milliseconds.
			String text = sdf.format(current);
			item.put("text", text);
			// A 00:00 label after the first slot means the axis crossed midnight, which a lenient
			// Calendar allows for an hour above 24; that slot is labelled 23:59 and closes the
			// axis.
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
	 * Returns today's time at the given hour with minutes and seconds cleared; milliseconds are
	 * left as they are in the current time.
	 */
	private static Long getTime(int hourOfDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Date startDate = calendar.getTime();
		// Hour 24 is given 23:59:59 so the end of the axis reads as the end of a day rather than
		// hour zero.
		if (hourOfDay == 24) {
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			startDate = calendar.getTime();
		}
		return startDate.getTime();
	}

	/**
	 * Converts a count of units to milliseconds; units are s, m, h and d, and any other non-null
	 * unit falls back to seconds.
	 */
	private static long getSplitTime(int number, String unit) {
		long basic = 1000;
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
		// For example number 2 with unit "h" gives 2 × 3,600,000 = 7,200,000 ms.
		return basic * number;
	}

	private static int NO_FOUND = -1;

	/**
	 * 查找对应数据索引
	 *
	 * @param matchKey
	 * @param model
	 * @param matchData
	 * @return
	 */
	public static List<Integer> indexOfTable(String matchKey, IBaseModel model,
			JSONArray matchData) {

		// Returns the indexes of the columns a record falls on; a blank key or no columns gives an
		// empty list.
		List<Integer> idxList = new ArrayList<>();
		if (StringUtil.isNull(matchKey) || matchData == null
				|| matchData.isEmpty()) {
			return idxList;
		}

		// Matches a bare yyyy-MM-dd date with a year from 1900 to 2099 and no time part.
		String regex = "((19|20)[0-9]{2})-(0[1-9]|1[012])-(0[1-9]|[12][0-9]|3[01])";
		// A key with a pipe after its first character is a "start|end" range of two expressions,
		// each resolved against the model.
		int keyIdx = matchKey.indexOf("|");
		try {
			// 区间数据
			if (keyIdx > 0) {
				String[] keys = matchKey.split("\\|");
				List<String> valueList = new ArrayList<>();
				for (int i = 0; i < keys.length; i++) {
					String vItem = ModelingFormulaUtil.getStringValue(keys[i],
							model);
					// A date-only start is widened to the beginning of its day and a date-only end
					// to 23:59, so a one-day range covers that whole day.
					if (i == 0
							&& Pattern.compile(regex).matcher(vItem).matches()) {
						// 遇到年月日，直接拼接为精确到分
						vItem += " 00:00:00 ";
					}
					if (i == 1
							&& Pattern.compile(regex).matcher(vItem).matches()) {
						// 遇到年月日，直接拼接为精确到分
						vItem += " 23:59:00";
					}
					valueList.add(vItem);
				}
				// Only the first two resolved values are used as the range bounds.
				getDataMatchIdx(idxList, valueList, matchData);
				return idxList;
			}

			// 校验数据
			String matchValue = ModelingFormulaUtil.getStringValue(matchKey,
					model);

			// A single value matches columns by exact string equality with their value, so it must
			// be in the column's own format.
			getDataMatchIdx(idxList, matchValue, matchData);

		} catch (Exception e) {
			// Failures while resolving or matching are logged and whatever indexes were collected
			// so far are returned.
			logger.error(e.getMessage(), e);
		}
		return idxList;
	}

	private static void getDataMatchIdx(List<Integer> idxList,
			String matchValue, JSONArray matchData) {
		for (int i = 0; i < matchData.size(); i++) {
			JSONObject item = matchData.getJSONObject(i);
			if (item.containsKey("value")) {
				Object data = item.get("value");
				// A null value matches a column whose value is also null.
				if (matchValue == null && data == null) {
					// 都为空
					idxList.add(i);
				} else {
					// 比较
					if (matchValue.equals(data.toString())) {
						idxList.add(i);
					}
				}
			}
		}
	}

	private static void getDataMatchIdx(List<Integer> idxList,
			List<String> valueList,
			// 带有 type 的格式
			JSONArray matchData) {
		// Requires a start and an end value; if either is blank, nothing is added.
		if (valueList == null) {
			return;
		}
		String startValue = valueList.get(0);
		String endValue = valueList.get(1);
		if (StringUtil.isNull(startValue) || StringUtil.isNull(endValue)) {
			return;
		}
		// Equal bounds are handled as a single point in time, which lands on one column at most.
		boolean startEqEnd = endValue.equals(startValue);
		for (int i = 0; i < matchData.size(); i++) {
			JSONObject item = matchData.getJSONObject(i);
			int startFlag0 = getDataMatchIdxByDateType(startValue, item);
			// Only columns at or after the start are considered; earlier ones are skipped.
			if (startFlag0 == M_LESS || startFlag0 == M_EQ) {
				if (startEqEnd) {
					// Point case example with columns 08:00, 09:00, 10:00 and value 09:30: the
					// first column not before it is 10:00, which is not equal, so the previous
					// column is checked, 09:30 is after 09:00, and index 1 is returned.
					if (i == 0 || startFlag0 == M_EQ) {
						// 第一个时间段肯定包含，有等于直接可以返回
						idxList.add(i);
						return;
					} else {
						JSONObject itemI1 = matchData.getJSONObject(i - 1);
						int startFlag1 = getDataMatchIdxByDateType(endValue,
								itemI1);
						if (startFlag1 == M_GREATER) {
							// 找到的区间比结束时间大，偏移产仅次大于的索引
							idxList.add(i - 1);
						}
						return;
					}
				} else {
					// Range case example with columns 08:00, 09:00, 10:00, 11:00 and range
					// 09:00–10:30: at 09:00 the end lies past 10:00, so index 1 is added and the
					// scan goes on; at 10:00 the end lies before 11:00, so index 2 is added and
					// the scan stops, giving [1, 2].
					if (i < matchData.size() - 1) {
						JSONObject itemI1 = matchData.getJSONObject(i + 1);
						int endFlag0 = getDataMatchIdxByDateType(endValue, item);
						int endFlag1 = getDataMatchIdxByDateType(endValue,
								itemI1);
						if (endFlag1 == M_LESS || endFlag1 == M_EQ) {
							if (endFlag0 == M_GREATER || endFlag0 == M_EQ) {
								idxList.add(i);
							}
							// An end exactly on the next column's time also takes that column.
							if (endFlag1 == M_EQ) {
								idxList.add(i + 1);
							}
							return;
						}
					}
					// The last column, or a column the range runs past, is added and scanning
					// continues.
					idxList.add(i);
				}
			}
		}
	}

	private static int getDataMatchIdxByDateType(String v, JSONObject item) {
		// Columns lacking a value or type return M_NAN, which is never LESS or EQ, so range
		// matching passes over them.
		if (item.containsKey("value") && item.containsKey("type")) {
			String itemVal = item.getString("value");
			String itemType = item.getString("type");
			return getDataMatchIdxByDateType(v, itemVal, itemType);
		} else {
			return M_NAN;
		}
	}

	private static int getDataMatchIdxByDateType(String v, String itemVal,
			String itemType) {
		try {
			// Parsed with DateUtil's default pattern; a parse failure is logged and yields M_NEQ.
			Date valueDate = DateUtil.convertStringToDate(v);
			// Day columns compare by calendar day: the value is cut to yyyy-MM-dd, then compared
			// by text and by date.
			if (DAY_FORMART.equals(itemType)) {
				Date itemDate = DateUtil.convertStringToDate(itemVal);
				v = DateUtil.convertDateToString(valueDate, DAY_FORMART);
				valueDate = DateUtil.convertStringToDate(v);
				if (v.equals(itemVal)) {
					return M_EQ;
				}
				return valueDate.before(itemDate) ? M_LESS : M_GREATER;
			} else if (TIME_FORMART.equals(itemType)) {
				// Time columns first compare by text, then by the same instant in milliseconds,
				// before ordering.
				if (v.equals(itemVal)) {
					return M_EQ;
				}
				Date itemDate = DateUtil.convertStringToDate(itemVal);
				if (valueDate.getTime() == itemDate.getTime()) {
					return M_EQ;
				}
				return valueDate.before(itemDate) ? M_LESS : M_GREATER;
			}
		} catch (Exception e) {
			logger.error("getDataMatchIdxByDateType error，v=" + v
					+ " ; itemVal=" + itemVal + " ; itemType=" + itemType);
		}
		return M_NEQ;
	}

	/**
	 * 构建Tip弹框
	 *
	 * @param dialogCfg
	 * @return
	 */
	public static JSONObject buildDialog(JSONObject dialogCfg, IBaseModel model) {
		// Produces one entry per key under dialogCfg's "data", each item's "value" expression
		// evaluated against the model; without "data" the result is an empty object.
		JSONObject d = new JSONObject();
		if (dialogCfg.containsKey("data")) {
			JSONObject data = dialogCfg.getJSONObject("data");
			for (Object key : data.keySet()) {

				JSONObject item = data.getJSONObject((String) key);

				Object v = null;
				try {
					v = ModelingFormulaUtil.getValueByExpression(model,
							item.getString("value"));
					// A null result is shown as an empty string rather than omitted.
					if (v == null) {
						d.put(key, "");
						continue;
					}
					// Organization elements show their name, dates show yyyy-MM-dd, and anything
					// else uses toString.
					if (v instanceof SysOrgElement) {
						d.put(key, ((SysOrgElement) v).getFdName());
					} else if (v instanceof Date) {
						d.put(key, DateUtil.convertDateToString((Date) v,
								"yyyy-MM-dd"));
					} else {
						d.put(key, v.toString());
					}
				} catch (Exception e) {
					// A failing expression is logged and its key is left out of the result.
					logger.error(e.getMessage(), e);
				}

			}
			return d;
		}
		return d;
	}

	/**
	 * 构建颜色
	 *
	 * @param colorCfgs
	 * @return
	 */
	public static JSONObject buildColorCss(JSONArray colorCfgs,
			IBaseModel model) {
		// Rules are tried in order and the first match sets background-color; no match or no rules
		// gives an empty object.
		JSONObject d = new JSONObject();
		if (colorCfgs == null || colorCfgs.isEmpty()) {
			return d;
		}
		for (int i = 0; i < colorCfgs.size(); i++) {
			JSONObject item = colorCfgs.getJSONObject(i);
			// 比对符
			String match = item.getString("match");
			// 匹配值
			String matchValue = item.getJSONObject("expression").getString(
					"value");
			// 匹配名称
			JSONObject name = item.getJSONObject("name");
			try {
				Object value = ModelingFormulaUtil.getValue(
						name.getString("value"), model);

				// With "sub" set and an organization value, the rule compares against the
				// element's name and, matched or not, moves on; a non-organization value falls
				// through to the normal comparison.
				if (name.containsKey("sub")) {
					// 匹配名称为机构
					if (value instanceof SysOrgElement) {
						boolean isMatch = judgeMatch(match,
								((SysOrgElement) value).getFdName(), matchValue);
						if (isMatch) {
							d.put("background-color", item.getString("color"));
							return d;
						}
						continue;
					}
				}

				boolean isMatch = judgeMatch(match, value, matchValue);
				if (isMatch) {
					d.put("background-color", item.getString("color"));
					return d;
				}
			} catch (Exception e) {
				// A failing rule is logged and the next rule is still tried.
				logger.warn("buildColorCss error ", e);
			}
		}
		return d;
	}

	public static boolean judgeMatch(String match, Object value,
			String matchValue) {
		boolean isMatch = false;
		// Every "2" is removed from the token, so a token such as "!{more2}" is handled as
		// "!{more}".
		match = match.replaceAll("2", "");
		switch (match) {
		// Greater-or-equal is built as strictly greater, else equal.
		case "!{moreEqual}":
			isMatch = compareTwoValues(value, matchValue) ? true
					: equalsTwoValues(value, matchValue);
			break;
		case "!{more}":
			isMatch = compareTwoValues(value, matchValue) ? true : false;
			break;
		// Less-or-equal is built as not strictly greater, else equal.
		case "!{lessEqual}":
			isMatch = (!compareTwoValues(value, matchValue)) ? true
					: equalsTwoValues(value, matchValue);
			break;
		case "!{less}":
			isMatch = lessTwoValues(value, matchValue);
			break;
		case "!{equal}":
			isMatch = equalsTwoValues(value, matchValue);
			break;
		case "!{notequal}":
			isMatch = !equalsTwoValues(value, matchValue);
			break;
		case "!{contain}":
			isMatch = includeTwoValues(value, matchValue);
			break;
		// Any other token, after the "2" removal, never matches.
		default:
			isMatch = false;
			break;
		}
		return isMatch;
	}

	public static boolean includeTwoValues(Object v1, String v2) {
		return ParameterUtil.includeTwoValues(v1, v2);
	}

	public static boolean equalsTwoValues(Object v1, String v2) {

		// Reference equality covers both arguments being null.
		if (v1 == v2) {
			return true;
		}
		if (v1 == null) {
			return false;
		}
		// Decimals compare numerically, so a value of 1.50 equals "1.5"; a non-numeric v2 throws
		// NumberFormatException to the caller.
		if (v1 instanceof BigDecimal) {
			BigDecimal v2b = BigDecimal.valueOf(Double.valueOf(v2));
			if (((BigDecimal) v1).compareTo(v2b) == 0) {
				return true;
			}
			return false;
		} else if (v1 instanceof SysOrgElement) {
			String fdId = ((SysOrgElement) v1).getFdId();
			return fdId.equals(v2);
		}
		return v1.toString().equals(v2);
	}

	public static boolean compareTwoValues(Object v1, String v2) {
		// True only when v1 is strictly greater than v2; null, blank or unsupported types are
		// false.
		if (v1 == v2 || v1 == null || StringUtil.isNull(v2)) {
			return false;
		} else if (v1 instanceof Date) {
			// 仅支持日期
			String v1d = DateUtil
					.convertDateToString((Date) v1, "yyyy-MM-dd");
			return ParameterUtil.compareTwoValues(
					DateUtil.convertStringToDate(v1d),
					DateUtil.convertStringToDate(v2));
		} else if (v1 instanceof Integer) {
			// v2 is parsed as v1's own type, so "10.5" against an Integer value throws
			// NumberFormatException.
			Integer v2i = Integer.valueOf(v2);
			if (((Integer) v1) > v2i) {
				return true;
			}
			return false;
		} else if (v1 instanceof Long) {
			Long v2l = Long.valueOf(v2);
			if (((Long) v1) > v2l) {
				return true;
			}
			return false;
		} else if (v1 instanceof Double) {
			Double v2d = Double.valueOf(v2);
			if (((Double) v1) > v2d) {
				return true;
			}
			return false;
		} else if (v1 instanceof BigDecimal) {
			BigDecimal v2b = BigDecimal.valueOf(Double.valueOf(v2));
			// BigDecimal.compareTo returns only -1, 0 or 1, so 1 means strictly greater.
			if (((BigDecimal) v1).compareTo(v2b) == 1) {
				return true;
			}
			return false;
		}
		return false;
	}

	private static boolean lessTwoValues(Object v1, String v2) {
		// True only when v1 is strictly less than v2; null, blank or unsupported types are false.
		if (v1 == null || StringUtil.isNull(v2)) {
			return false;
		} else if (v1 instanceof Date) {
			String v1d = DateUtil
					.convertDateToString((Date) v1, "yyyy-MM-dd");
			// The operands are passed in the reverse order from compareTwoValues.
			return ParameterUtil.compareTwoValues(
					DateUtil.convertStringToDate(v2),
					DateUtil.convertStringToDate(v1d));
		} else if (v1 instanceof Integer || v1 instanceof Long
				|| v1 instanceof Double || v1 instanceof BigDecimal) {
			// All four numeric types go through BigDecimal of their text, so mixed types compare
			// by value.
			return new BigDecimal(v1.toString()).compareTo(
					BigDecimal.valueOf(Double.valueOf(v2))) < 0;
		}
		return false;
	}

	// 根据请求中的筛选条件构建查询条件
	public static void buildWhereByCriteria(HttpServletRequest request,
			JSONArray whereList,
			Map<String, SysDictCommonProperty> propertiesMap)
			throws ClassNotFoundException {
		// A null request adds nothing.
		if (request == null) {
			return;
		}
		CriteriaValue cv = new CriteriaValue(request);
		Iterator<Map.Entry<String, String[]>> iterator = cv.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String[]> entry = iterator.next();
			String key = entry.getKey();
			// The "myDoc" criterion is not a dictionary field and is skipped.
			if ("myDoc".equalsIgnoreCase(key)) {
				continue;
			}
			String[] values = entry.getValue();
			if (values == null || values.length == 0) {
				continue;
			}
			SysDictCommonProperty property = propertiesMap.get(key);
			// Criteria naming no dictionary property are ignored.
			if (property == null) {
				continue;
			}
			// A numeric criterion with two values is a range where blank, "min" or "max" leaves
			// that end open; for example ["10", "max"] adds only ">= 10", and two open ends add
			// nothing.
			if (property.isNumber() && values.length > 1) {
				Number n1 = numberTypeConver(property, values[0]);
				Number n2 = numberTypeConver(property, values[1]);
				if (n1 == null && n2 != null) {
					JSONObject item = new JSONObject();
					item.put("field", key);
					item.put("operator", "<=");
					item.put("value", n2);
					whereList.add(item);

				} else if (n1 != null && n2 == null) {
					JSONObject item = new JSONObject();
					item.put("field", key);
					item.put("operator", ">=");
					item.put("value", n1);
					whereList.add(item);

				} else if (n1 != null && n2 != null) {
					JSONObject item0 = new JSONObject();
					item0.put("field", key);
					item0.put("operator", ">=");
					item0.put("value", n1);
					whereList.add(item0);

					JSONObject item1 = new JSONObject();
					item1.put("field", key);
					item1.put("operator", "<=");
					item1.put("value", n2);
					whereList.add(item1);
				}
			} else if (property.isDateTime() && values.length > 1) {
				Date values0 = new Date();
				Date values1 = new Date();
				// A date range with both ends blank adds nothing.
				if (!StringUtil.isNotNull(values[0])
						&& !StringUtil.isNotNull(values[1])) {
					continue;
				}
				if (StringUtil.isNull(values[0])) {
					values[0] = "min";
				} else {
					// The start day is moved back one day and forward 23:59:59, so for day D the
					// bound becomes D-1 23:59:59 and ">=" covers all of day D.
					values0 = DateUtil.convertStringToDate(values[0], "date",
							null);
					Calendar c = Calendar.getInstance();
					c.setTime(values0);
					c.add(Calendar.DATE, -1);
					c.add(Calendar.HOUR, 23);
					c.add(Calendar.MINUTE, 59);
					c.add(Calendar.SECOND, 59);
					values0 = c.getTime();
				}
				if (StringUtil.isNull(values[1])) {
					values[1] = "max";
				} else {
					values1 = DateUtil.convertStringToDate(values[1], "date",
							null);
					Calendar c = Calendar.getInstance();
					c.setTime(values1);
					// The end day is moved to 23:59:59 so "<=" covers all of that day.
					c.add(Calendar.HOUR, 23);
					c.add(Calendar.MINUTE, 59);
					c.add(Calendar.SECOND, 59);
					values1 = c.getTime();
				}

				// An open start gives only an upper bound, an open end only a lower bound,
				// otherwise both are added.
				if ("min".equalsIgnoreCase(values[0])) {
					JSONObject item = new JSONObject();
					item.put("field", key);
					item.put("operator", "<=");
					item.put("value", values1);
					whereList.add(item);
				} else if ("max".equalsIgnoreCase(values[1])) {
					JSONObject item = new JSONObject();
					item.put("field", key);
					item.put("operator", ">=");
					item.put("value", values0);
					whereList.add(item);
				} else {
					JSONObject item0 = new JSONObject();
					item0.put("field", key);
					item0.put("operator", ">=");
					item0.put("value", values0);
					whereList.add(item0);

					JSONObject item1 = new JSONObject();
					item1.put("field", key);
					item1.put("operator", "<=");
					item1.put("value", values1);
					whereList.add(item1);
				}
			} else {
				// Every other criterion, including a number or date sent with a single value,
				// becomes one equality item.
				JSONObject item = new JSONObject();
				item.put("field", key);
				item.put("operator", "=");
				String value = null;
				if (values.length > 1) {
					// Several values are joined into one |-separated value, the separator
					// buildOrWhere splits on.
					value = StringUtils.join(values, "|");
				} else {
					// A single value of a string property is matched with like instead of =.
					if (property.isString()) {
						item.put("operator", "like");
					}
					value = values[0];
				}
				item.put("value", value);
				whereList.add(item);
			}
		}
	}

	private static Number numberTypeConver(SysDictCommonProperty property,
			String value) {
		// Open markers and blanks return null, which buildWhereByCriteria reads as no bound at
		// that end.
		if ("min".equalsIgnoreCase(value) || "max".equalsIgnoreCase(value)
				|| StringUtil.isNull(value)) {
			return null;
		}
		// Parses by the property's declared type; a type not listed returns null, and bad text
		// throws NumberFormatException.
		if ("Double".equals(property.getType())) {
			return Double.valueOf(value);
		} else if ("Integer".equals(property.getType())) {
			return Integer.valueOf(value);
		} else if ("Long".equals(property.getType())) {
			return Long.valueOf(value);
		} else if ("BigDecimal".equalsIgnoreCase(property.getType())) {
			return new BigDecimal(value);
		}
		return null;
	}

	/**
	 * Prefixes each item with the separator and drops the first one, so ["a", "b"] with " and "
	 * gives "a and b"; an empty list gives "".
	 */
	private static String list2Str(List<String> conditionList, String linkType) {
		StringBuffer rs = new StringBuffer();
		for (String condition : conditionList) {
			rs.append(linkType).append(condition);
		}
		if (rs.length() > 0) {
			return rs.substring(linkType.length());
		}
		return rs.toString();
	}

	/**
	 * 构建带|的查询语句
	 *
	 * @param whereItem
	 * @param fieldTable
	 * @param hqlInfo
	 * @param idx
	 * @param property
	 * @return
	 * @throws ParseException
	 */
	private static String buildOrWhere(JSONObject whereItem, String fieldTable,
			HQLInfo hqlInfo, int idx, SysDictCommonProperty property)
			throws ParseException {
		// 对于带分隔符|的数据拆分为or条件
		String field = whereItem.getString("field");
		String operator = whereItem.getString("operator");
		// Enum properties always use "=", whatever operator was configured.
		if (property.isEnum()) {
			operator = "=";
		}
		operator = formatOperator(operator);

		String value = whereItem.getString("value");
		// Empty parts between pipes are skipped.
		String[] values = value.split("\\|");
		StringBuffer orBuffer = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			String val = values[i];
			if ("".equals(val) || "|".equals(val)) {
				continue;
			}

			// Names are whereBlur_<item>_<part>, distinct from the whereBlur_<item> names of
			// buildNormalWhere.
			String whereBlurIndex = new StringBuilder().append("whereBlur_")
					.append(idx).append("_").append(i).toString();
			// For value "a|b", table T, field f, operator like and item 2 this gives "(T.f
			// like:whereBlur_2_0 or T.f like:whereBlur_2_1)"; organization types compare on .fdId.
			orBuffer.append(fieldTable).append(".").append(field)
					.append(property.getType() != null
							&& property.getType().indexOf(
									"sys.organization.model") > 0 ? ".fdId" : "")
					.append(" ")
					.append(operator)
					.append(new StringBuilder().append(":")
							.append(whereBlurIndex).toString());

			if (i != values.length - 1) {
				orBuffer.append(" or ");
			}

			// Only like gets the % wrapping; any other operator binds the value converted to the
			// property's type.
			if ("like".equals(operator)) {
				// 模糊查询的特殊处理
				hqlInfo.setParameter(whereBlurIndex, new StringBuilder()
						.append("%").append(val).append("%").toString());
			} else {
				Object formatVal = getFormatVal(val, property);
				hqlInfo.setParameter(whereBlurIndex, formatVal);
			}

		}
		if (orBuffer.length() > 0) {
			return new StringBuilder().append("(")
					.append(orBuffer.toString()).append(")").toString();
		}
		return orBuffer.toString();
	}

	/**
	 * 转换操作符(将ListView的操作符转换成HibernateCriteria的操作符)
	 *
	 * @param operator
	 * @return
	 */
	private static String formatOperator(String operator) {
		// Replaces the letter codes in sequence, so "ge" becomes ">=" and "lt" becomes "<";
		// operators already written as symbols pass through unchanged.
		return operator.replaceAll("eq", "=").replaceAll("lt", "<")
				.replaceAll("le", "<=").replaceAll("gt", ">")
				.replaceAll("ge", ">=");
	}

	private static Object getFormatVal(Object value,
			SysDictCommonProperty property) throws ParseException {
		// value must be non-null because toString is called first; a blank value binds null.
		if (StringUtil.isNull(value.toString())) {
			return null;
		}
		Object formatVal = null;
		if (value != null) {
			// 根据value不同的类型将对应的类型和值返回
			if ("Double".equals(property.getType())) {
				formatVal = Double.valueOf(value.toString());
			} else if ("Integer".equals(property.getType())) {
				formatVal = Integer.valueOf(value.toString());
			} else if ("Long".equals(property.getType())) {
				formatVal = Long.valueOf(value.toString());
			} else if ("Boolean".equals(property.getType())) {
				formatVal = Boolean.valueOf(value.toString());
			} else if ("DateTime".equals(property.getType())
					|| "Date".equals(property.getType())) {
				if (value instanceof String) {
					// 区分格式
					if (value.toString().length() == 10) {
						formatVal = new SimpleDateFormat("yyyy-MM-dd")
								.parse(value.toString());
					} else if (value.toString().length() == 16) {
						formatVal = new SimpleDateFormat("yyyy-MM-dd HH:mm")
								.parse(value.toString());
					} else if (value.toString().length() == 19) {
						formatVal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(value.toString());
					}
				} else if (value instanceof JSONObject) {
					formatVal = JSONObject.toBean((JSONObject) value,
							Date.class);
				} else {
					// Date objects, such as the bounds from buildWhereByCriteria, pass through
					// unchanged.
					formatVal = value;
				}
			} else {
				formatVal = value;
			}
		}
		return formatVal;
	}

	/**
	 * 构建普通查询条件（无|分割符）
	 *
	 * @param whereItem
	 * @param fieldTable
	 * @param hqlInfo
	 * @param idx
	 * @param property
	 * @return
	 * @throws ParseException
	 */
	private static String buildNormalWhere(JSONObject whereItem,
			String fieldTable, HQLInfo hqlInfo, int idx,
			SysDictCommonProperty property) throws ParseException {
		String field = whereItem.getString("field");
		String operator = whereItem.getString("operator");
		operator = formatOperator(operator);
		Object value = whereItem.get("value");

		StringBuffer whereBuffer = new StringBuffer();
		// A value that get returns as null becomes an "is null" test; the operator is ignored and
		// no parameter is bound.
		if (value == null) {
			whereBuffer.append(fieldTable).append(".").append(field)
					.append(" is null");
			return whereBuffer.toString();
		}
		// Organization-model properties compare their fdId; for example field docCreator, table T
		// and operator "=" with item 0 give "T.docCreator.fdId = :whereBlur_0".
		if (property.getType() != null
				&& property.getType().indexOf("sys.organization.model") > 0) {
			whereBuffer.append(fieldTable).append(".").append(field)
					.append(".fdId ").append(operator).append(" :whereBlur")
					.append("_").append(idx);
		} else {
			whereBuffer.append(fieldTable).append(".").append(field)
					.append(" ").append(operator).append(" :whereBlur")
					.append("_").append(idx);
		}
		// Both like and not like wrap the value as %value%; other operators bind it converted by
		// getFormatVal.
		if ("like".equals(operator) || "not like".equals(operator)) {
			// 模糊查询的特殊处理
			hqlInfo.setParameter(new StringBuilder().append("whereBlur_")
					.append(idx).toString(), new StringBuilder().append("%")
					.append(value).append("%").toString());
		} else {
			Object formatVal = getFormatVal(value, property);
			hqlInfo.setParameter(
					new StringBuilder().append("whereBlur_").append(idx)
							.toString(),
					formatVal);
		}
		return whereBuffer.toString();
	}

}

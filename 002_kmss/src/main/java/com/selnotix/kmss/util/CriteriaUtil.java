package com.selnotix.kmss.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Builds the where block of a list query from the criteria of the request. Only criteria named
 * after a property of the model in the data dictionary are used, each bound as a parameter named
 * after the property and a running index (as HQLHelper's), so no other parameter is replaced:
 * <ul>
 * <li>a record or a list of records: its fdId equal to the value, or in the values;</li>
 * <li>Date, DateTime, Time: from the first value, to the second value (a whole day for Date);</li>
 * <li>numbers and Boolean: equal to the value, or in the values;</li>
 * <li>text: like %value% for one value without an enumeration, else equal or in.</li>
 * </ul>
 */
public class CriteriaUtil {

	public static void buildHql(CriteriaValue cv, HQLInfo hqlInfo, Class<?> modelClass) {
		SysDictModel dict = SysDataDict.getInstance().getModel(modelClass.getName());
		if (dict == null) {
			return;
		}
		String alias = ModelUtil.getModelTableName(modelClass.getName());
		String where = hqlInfo.getWhereBlock();
		for (Map.Entry<String, String[]> entry : cv.entrySet()) {
			SysDictCommonProperty prop = dict.getPropertyMap().get(entry.getKey());
			String[] values = entry.getValue();
			if (prop == null || values == null || values.length == 0) {
				continue;
			}
			String name = entry.getKey();
			String param = "kmss_" + name + "_" + HQLUtil.getFieldIndex();
			String type = StringUtil.getString(prop.getType());
			String clause;
			if (prop instanceof SysDictListProperty) {
				String joinAlias = "kmss_" + name;
				hqlInfo.setJoinBlock(StringUtil.linkString(hqlInfo.getJoinBlock(), " ",
						"left join " + alias + "." + name + " " + joinAlias));
				hqlInfo.setDistinctType(1);
				clause = joinAlias + ".fdId in (:" + param + ")";
				hqlInfo.setParameter(param, Arrays.asList(values));
			} else if (prop instanceof SysDictModelProperty) {
				clause = buildEqual(hqlInfo, alias + "." + name + ".fdId", param,
						new ArrayList<Object>(Arrays.asList(values)));
			} else if ("Date".equals(type) || "DateTime".equals(type) || "Time".equals(type)) {
				clause = buildDateRange(hqlInfo, alias + "." + name, param, type, values);
			} else if ("Boolean".equals(type)) {
				List<Object> list = new ArrayList<Object>();
				for (String value : values) {
					list.add(Boolean.valueOf("1".equals(value) || "true".equalsIgnoreCase(value)));
				}
				clause = buildEqual(hqlInfo, alias + "." + name, param, list);
			} else if ("Integer".equals(type) || "Long".equals(type) || "Double".equals(type)
					|| "BigDecimal".equals(type)) {
				List<Object> list = new ArrayList<Object>();
				for (String value : values) {
					list.add(toNumber(type, value));
				}
				clause = buildEqual(hqlInfo, alias + "." + name, param, list);
			} else if (values.length == 1 && StringUtil.isNull(prop.getEnumType())) {
				clause = alias + "." + name + " like :" + param;
				hqlInfo.setParameter(param, "%" + values[0] + "%");
			} else {
				clause = buildEqual(hqlInfo, alias + "." + name, param,
						new ArrayList<Object>(Arrays.asList(values)));
			}
			if (clause != null) {
				where = StringUtil.linkString(where, " and ", clause);
			}
		}
		hqlInfo.setWhereBlock(where);
	}

	private static String buildEqual(HQLInfo hqlInfo, String property, String param,
			List<Object> values) {
		if (values.size() == 1) {
			hqlInfo.setParameter(param, values.get(0));
			return property + " = :" + param;
		}
		hqlInfo.setParameter(param, values);
		return property + " in (:" + param + ")";
	}

	private static Object toNumber(String type, String value) {
		if ("Integer".equals(type)) {
			return Integer.valueOf(value.trim());
		}
		if ("Long".equals(type)) {
			return Long.valueOf(value.trim());
		}
		if ("Double".equals(type)) {
			return Double.valueOf(value.trim());
		}
		return new BigDecimal(value.trim());
	}

	private static String buildDateRange(HQLInfo hqlInfo, String property, String param,
			String type, String[] values) {
		String dateType = "Date".equals(type) ? "date" : "Time".equals(type) ? "time" : "datetime";
		String clause = null;
		if (StringUtil.isNotNull(values[0])) {
			Date start = DateUtil.convertStringToDate(values[0], dateType, null);
			hqlInfo.setParameter(param + "Start", start);
			clause = property + " >= :" + param + "Start";
		}
		if (values.length > 1 && StringUtil.isNotNull(values[1])) {
			Date end = DateUtil.convertStringToDate(values[1], dateType, null);
			if ("Date".equals(type)) {
				end = DateUtil.getNextDay(end, 1);
				hqlInfo.setParameter(param + "End", end);
				clause = StringUtil.linkString(clause, " and ", property + " < :" + param + "End");
			} else {
				hqlInfo.setParameter(param + "End", end);
				clause = StringUtil.linkString(clause, " and ", property + " <= :" + param + "End");
			}
		}
		return clause;
	}
}

/*
 * Turns the values posted by a search form into HQL conditions appended to the query's where
 * block, one group for each search-entry condition that has any value. buildHQLInfo reads the
 * request for each index and picks the match operator. buildCondition chooses a branch from the
 * property's type, its enum settings or its reference form. addRange writes single comparisons and
 * ranges, and toValue and endOfDay convert the bounds. Every value is bound under a name built
 * from its index, so conditions never clash.
 */
package com.selnotix.kmss.plugins;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.plugins.interfaces.ISearchCondition;
import com.selnotix.kmss.plugins.interfaces.ISearchEntry;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adds to a query the conditions a search page posted for the conditions of a search entry. For
 * the i-th condition the request holds v0_i (value, or the operator eq/gt/lt/ge/le/bt of a
 * number or date), v1_i and v2_i (the bounds, or the name and the ids of a model reference),
 * opr_i ("=" for an exact match, else like) and vv_i ("1" to search for an empty value). Values
 * always go in as query parameters.
 */
public class SearchHQLUtil {

	public static void buildHQLInfo(IBaseService service, RequestContext request,
			HQLInfo hqlInfo, ISearchEntry searchEntry) throws Exception {
		StringBuilder where = new StringBuilder();
		// The existing block is wrapped in parentheses so an "or" inside it cannot absorb the
		// appended " and" terms. An empty block becomes 1=1 so every condition can begin with "
		// and".
		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			where.append('(').append(hqlInfo.getWhereBlock()).append(')');
		} else {
			where.append("1=1");
		}
		List<?> conditions = searchEntry.getConditions();
		for (int i = 0; i < conditions.size(); i++) {
			String[] v0s = request.getParameterValues("v0_" + i);
			// Several posted values, as from checkboxes, are joined with ";" here and split again
			// later for enum and id lists.
			String para0 = v0s == null || v0s.length == 0 ? null : StringUtil.join(v0s, ";");
			String para1 = request.getParameter("v1_" + i);
			String para2 = request.getParameter("v2_" + i);
			String parav = request.getParameter("vv_" + i);
			String opr = request.getParameter("opr_" + i);
			// Only a missing, blank or "=" operator gives an exact match; any other value means
			// like.
			opr = StringUtil.isNull(opr) || "=".equals(opr.trim()) ? "=" : "like";
			// A vv_i that is present with any value, even one other than "1", still sends the
			// index on to buildCondition.
			if (StringUtil.isNull(para0) && StringUtil.isNull(para1) && StringUtil.isNull(para2)
					&& parav == null) {
				continue;
			}
			SysDictCommonProperty property = ((ISearchCondition) conditions.get(i))
					.getProperty();
			// The prefix, for example para_3_ for the fourth condition, makes parameter names such
			// as para_3_v unique per condition.
			buildCondition(service, request, hqlInfo, where, "para_" + i + "_", property,
					StringUtil.isNull(para0) ? para0 : para0.trim(), para1, para2, parav, opr);
		}
		hqlInfo.setWhereBlock(where.toString());
	}

	private static void buildCondition(IBaseService service, RequestContext request,
			HQLInfo hqlInfo, StringBuilder where, String prefix, SysDictCommonProperty property,
			String para0, String para1, String para2, String parav, String opr)
			throws Exception {
		String type = property.getType();
		// The first element is the property path used in the where text. The second, when set, is
		// a join added to the join block, and a third, when present, is an extra condition.
		String[] join = HQLUtil.formatPropertyWithJoin(service.getModelName(),
				property.getName());
		String name = join[0];
		boolean text = "String".equals(type) || "RTF".equals(type);
		// For text types both null and '' count as empty; other types test only for null.
		if ("1".equals(parav)) {
			where.append(text ? " and (" + name + " is null or " + name + " = '')"
					: " and " + name + " is null");
		} else if (StringUtil.isNotNull(property.getEnumValues())
				|| StringUtil.isNotNull(property.getEnumType())) {
			if (StringUtil.isNull(para0)) {
				return;
			}
			List<Object> values = new ArrayList<Object>();
			// Example: an Integer property with para0 "1;2" binds [1, 2] to para_0_in, while text
			// types keep the strings as posted.
			for (String value : para0.split(";")) {
				values.add(text ? value : toValue(type, value));
			}
			where.append(" and ").append(name).append(" in (:").append(prefix).append("in)");
			hqlInfo.setParameter(prefix + "in", values);
		} else if (text) {
			where.append(" and UPPER(").append(name).append(") ").append(opr).append(" :")
					.append(prefix).append('v');
			String value = para0.toUpperCase();
			// Both sides are upper-cased so matching ignores case; for like, "abc" is bound as
			// "%ABC%".
			hqlInfo.setParameter(prefix + "v", "=".equals(opr) ? value : "%" + value + "%");
		} else if ("Integer".equals(type) || "Long".equals(type) || "Double".equals(type)
				|| "BigDecimal".equals(type)) {
			// Here para0 carries the operator. For "bt" with v1 "5" and v2 "10" on an Integer,
			// this gives name >= 5 and name <= 10, bound as parameters _1 and _2.
			addRange(hqlInfo, where, prefix, name, para0,
					toValue(type, para1), toValue(type, para2));
		} else if ("Date".equals(type) || "Time".equals(type) || "DateTime".equals(type)) {
			Date from = StringUtil.isNull(para1) ? null
					: DateUtil.convertStringToDate(para1, "date", request.getLocale());
			Date to = StringUtil.isNull(para2) ? null
					: DateUtil.convertStringToDate(para2, "date", request.getLocale());
			// "eq" on a date becomes a range over that whole day, up to 23:59:59.999, so a stored
			// time of day still matches.
			if ("eq".equals(para0) && from != null) {
				// a day: from its start to its last second
				addRange(hqlInfo, where, prefix, name, "bt", from, endOfDay(from));
			} else {
				// The upper bound is moved to the end of its day so that the last day is included
				// in a bt range.
				addRange(hqlInfo, where, prefix, name, para0, from,
						to == null ? null : endOfDay(to));
			}
		} else if ("Boolean".equals(type)) {
			where.append(" and ").append(name).append(" = :").append(prefix).append('v');
			// Boolean.valueOf gives true only for "true" in any case; anything else, including
			// null, searches for false.
			hqlInfo.setParameter(prefix + "v", Boolean.valueOf(para0));
		} else if (StringUtil.isNotNull(para0) || StringUtil.isNotNull(para2)) {
			// a model reference: by the ids chosen
			String ids = StringUtil.isNotNull(para0) ? para0 : para2;
			where.append(" and ").append(name).append(".fdId in (:").append(prefix)
					.append("ids)");
			hqlInfo.setParameter(prefix + "ids", Arrays.asList(ids.split(";")));
		} else if (StringUtil.isNotNull(para1)) {
			// a model reference: by its name
			where.append(" and UPPER(").append(name).append(".fdName) ").append(opr)
					.append(" :").append(prefix).append('v');
			String value = para1.toUpperCase();
			hqlInfo.setParameter(prefix + "v", "=".equals(opr) ? value : "%" + value + "%");
		}
		// The join is added only once, so a join text already in the block is not repeated when
		// several conditions use it.
		if (StringUtil.isNotNull(join[1])) {
			String joinBlock = hqlInfo.getJoinBlock();
			if (StringUtil.isNull(joinBlock)) {
				hqlInfo.setJoinBlock(join[1]);
			} else if (joinBlock.indexOf(join[1]) < 0) {
				hqlInfo.setJoinBlock(joinBlock + join[1]);
			}
			if (join.length > 2 && StringUtil.isNotNull(join[2])) {
				where.append(" and ").append(join[2]);
			}
		}
	}

	private static void addRange(HQLInfo hqlInfo, StringBuilder where, String prefix,
			String name, String op, Object value1, Object value2) {
		// Without a first value no condition is written, so an operator posted with empty bounds
		// is ignored.
		if (value1 == null) {
			return;
		}
		String p1 = prefix + "1";
		hqlInfo.setParameter(p1, value1);
		// The first value is bound before the operator is checked because every branch uses it. An
		// unknown or missing operator, such as "eq", and "bt" without an upper bound both fall
		// through to equality.
		if ("gt".equals(op)) {
			where.append(" and ").append(name).append(" > :").append(p1);
		} else if ("lt".equals(op)) {
			where.append(" and ").append(name).append(" < :").append(p1);
		} else if ("ge".equals(op)) {
			where.append(" and ").append(name).append(" >= :").append(p1);
		} else if ("le".equals(op)) {
			where.append(" and ").append(name).append(" <= :").append(p1);
		} else if ("bt".equals(op) && value2 != null) {
			String p2 = prefix + "2";
			hqlInfo.setParameter(p2, value2);
			where.append(" and ").append(name).append(" >= :").append(p1).append(" and ")
					.append(name).append(" <= :").append(p2);
		} else {
			where.append(" and ").append(name).append(" = :").append(p1);
		}
	}

	/**
	 * Converts a bound to the Java type of the property. An empty value gives null, and text that
	 * does not parse as that number type throws NumberFormatException. Other types come back
	 * trimmed as strings.
	 */
	private static Object toValue(String type, String value) {
		if (StringUtil.isNull(value)) {
			return null;
		}
		value = value.trim();
		if ("Integer".equals(type)) {
			return Integer.valueOf(value);
		}
		if ("Long".equals(type)) {
			return Long.valueOf(value);
		}
		if ("Double".equals(type)) {
			return Double.valueOf(value);
		}
		if ("BigDecimal".equals(type)) {
			return new BigDecimal(value);
		}
		return value;
	}

	/**
	 * Uses the Calendar's default time zone, so the end of the day is in local time.
	 */
	private static Date endOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}
}

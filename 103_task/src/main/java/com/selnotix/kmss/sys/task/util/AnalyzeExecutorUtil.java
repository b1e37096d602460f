/*
 * Builds pieces of task-statistics queries: HQL where blocks for a performer, for a department
 * (its direct children or its whole subtree) and for a date range, each returned in a StatHqlInfo
 * with any named parameters it needs. Helpers beside them move a date to the start or end of its
 * day and turn a semicolon-separated condition value into a list. All methods are static and share
 * no state, and the date-range builder relies on the Date overload of clearTime.
 */
package com.selnotix.kmss.sys.task.util;

import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AnalyzeExecutorUtil {

	// 清除日期类型的时间部分
	public static final Object clearTime(Object dateTime) {
		// Non-Date values, null included, are returned untouched; a Date is moved to midnight of
		// its own day in the default time zone.
		if (dateTime instanceof Date) {
			Date date = (Date) dateTime;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTime();
		}
		return dateTime;
	}

	// 填充日期类型的时间部分
	public static final Object fillTime(Object dateTime) {
		// Moves a Date to 23:59:59 of the same day, leaving the milliseconds as they were;
		// non-Date values pass through.
		if (dateTime instanceof Date) {
			Date date = (Date) dateTime;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// 23:59:59
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			return calendar.getTime();
		}
		return dateTime;
	}

	// 将参数value格式化为List类型
	public static List<String> formatCondtionParameter(Object paramInfo) {
		if (paramInfo != null) {
			if (paramInfo instanceof List) {
				return (List) paramInfo;
			} else {
				// Any other non-null value must be a String. The split trims blanks around each
				// semicolon, and Java drops trailing empty pieces, so "a ; b;" gives [a, b]; an
				// empty string, like null, yields null.
				String value = (String) paramInfo;
				if (StringUtil.isNotNull(value)) {
					return ArrayUtil.convertArrayToList(value
							.split("\\s*;\\s*"));
				}
			}
		}
		return null;
	}

	// 构造机构:人查询块
	public static final StatHqlInfo getOrgPersonHqlInfo(String orgId)
			throws Exception {
		StatHqlInfo hql = new StatHqlInfo();
		StringBuffer sb = new StringBuffer();
		if (StringUtil.isNotNull(orgId)) {
			List orgList = new ArrayList();
			orgList.add(orgId);
			sb.append(HQLUtil.buildLogicIN(
					"sysTaskMain.toSysOrgPerform.fdId", orgList));

		} else {
			// A blank id yields a block that is never true, so no task matches rather than every
			// task.
			sb.append(" 1=2 ");
		}
		hql.setHqlBlock(sb.toString());
		return hql;
	}

	// 构造机构:部门查询块
	public static final StatHqlInfo getOrgDeptHqlInfo(String orgId,
			String isincludechild) throws Exception {
		StatHqlInfo hql = new StatHqlInfo();
		StringBuffer sb = new StringBuffer();

		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
				.getBean("sysOrgCoreService");
		SysOrgElement sysOrgElement = sysOrgCoreService.findByPrimaryKey(orgId);

		// 未选择包含子孙部门
		if (!"1".equals(isincludechild)) {
			List orgIdLists = new ArrayList();
			List tempDeptList = sysOrgElement.getFdChildren();
			for (Iterator itera = tempDeptList.iterator(); itera.hasNext();) {
				SysOrgElement tempOrg = (SysOrgElement) itera.next();
				// Only direct children whose fdOrgType equals 8 are kept; deeper levels are not
				// visited in this branch.
				if (tempOrg.getFdOrgType().equals(8)) { // 只选中当前的人员机构
					orgIdLists.add(tempOrg.getFdId());
				}
			}
			if (orgIdLists.size() != 0) { // 当前组织下没有人员的情况下不做计算
				sb.append(HQLUtil.buildLogicIN(
						"sysTaskMain.toSysOrgPerform.fdId", orgIdLists));
			} else {
				sb.append(" 1=2 ");
			}
			hql.setHqlBlock(sb.toString());
			return hql;
		} else {
			// With child departments included, a prefix match on the hierarchy id covers the
			// department and everything below it in one condition, without loading the children.
			String sql = new StringBuilder(
					" sysTaskMain.toSysOrgPerform.fdHierarchyId like '").append(
					sysOrgElement.getFdHierarchyId()).append("%'").toString();
			sb.append(sql);
			hql.setHqlBlock(sb.toString());
			return hql;
		}
	}

	// 清除日期类型的时间部分
	public static final Date clearTime(Date dateTime) {
		// Overload chosen when the static type is Date, as in getTimeScopeHqlInfo; the argument
		// must not be null.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	// 填充日期类型的时间部分
	public static final Date fillTime(Date dateTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
		// 23:59:59
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return calendar.getTime();
	}

	// 构造查询时间段查询块
	public static final StatHqlInfo getTimeScopeHqlInfo(Date startDate,
			Date endDate, String[] dateQueryType) {
		StatHqlInfo hql = new StatHqlInfo();
		String otherWhereBlock = "";
		Calendar endCalendar = Calendar.getInstance();
		Calendar startCalendar = Calendar.getInstance();
		if (startDate != null) {
			startDate = clearTime(startDate);
			startCalendar.setTime(startDate);
		}
		// The end is moved to the next day's midnight and compared with <, so the whole end day
		// counts: an end of D 15:20 becomes D+1 00:00, and a record at D 23:59 still matches.
		if (endDate != null) {
			endDate = clearTime(endDate);
			// 加一天变成下一天的零点零零分零零秒
			endCalendar.setTime(endDate);
			endCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// With an empty type array no block is set at all; when types are given but both dates are
		// null, an empty block is set.
		if (dateQueryType.length > 0) {
			String createTimeWhereBlock = "";
			String planCompleteTimeWhereBlock = "";
			if (Arrays.asList(dateQueryType).contains("1")) {
				if (startDate != null) {
					createTimeWhereBlock = " sysTaskMain.docCreateTime >= :startDate";
					hql.setParameter("startDate", startCalendar.getTime());
				}
				// 结束日期
				if (endDate != null) {
					createTimeWhereBlock = StringUtil.linkString(
							createTimeWhereBlock, " and ",
							" sysTaskMain.docCreateTime < :endDate ");
					hql.setParameter("endDate", endCalendar.getTime());
				}
			}
			if (Arrays.asList(dateQueryType).contains("2")) {
				if (startDate != null) {
					planCompleteTimeWhereBlock = " sysTaskMain.fdPlanCompleteDateTime >= :startDate";
					// Both date fields bind the same startDate and endDate names, so setting them
					// again here stores the same values.
					hql.setParameter("startDate", startCalendar.getTime());
				}
				// 结束日期
				if (endDate != null) {
					planCompleteTimeWhereBlock = StringUtil.linkString(
							planCompleteTimeWhereBlock, " and ",
							" sysTaskMain.fdPlanCompleteDateTime < :endDate ");
					hql.setParameter("endDate", endCalendar.getTime());
				}
			}
			// Each chosen field gets its own parenthesized range, and the two are joined with or:
			// with types 1 and 2 and both dates, the result is ( creation range ) or ( plan range
			// ), so a task matches if either date falls inside.
			if (StringUtil.isNotNull(createTimeWhereBlock)) {
				otherWhereBlock = new StringBuilder(" ( ").append(
						createTimeWhereBlock).append(" ) ").toString();
			}
			if (StringUtil.isNotNull(planCompleteTimeWhereBlock)) {
				if (StringUtil.isNotNull(otherWhereBlock)) {
					otherWhereBlock = new StringBuilder(otherWhereBlock)
							.append(" or ( ").append(planCompleteTimeWhereBlock)
							.append(" ) ").toString();
				} else {
					otherWhereBlock = new StringBuilder("( ").append(
							planCompleteTimeWhereBlock).append(" ) ")
							.toString();
				}
			}
			hql.setHqlBlock(otherWhereBlock);
		}
		return hql;
	}

}

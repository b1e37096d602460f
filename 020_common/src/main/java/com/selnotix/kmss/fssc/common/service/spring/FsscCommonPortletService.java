/*
 * Counts, for the current user, the distinct workflow processes on which they took a handler
 * action within a period. A request parameter can narrow the count to model names with a given
 * prefix. A static helper supplies month bounds for such periods.
 */
package com.selnotix.kmss.fssc.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 费控门户部件的统计：当前用户在一段时间内审批（处理人操作）的流程数，
 * 请求参数 fdModelName 可限定模块（如 com.selnotix.kmss.fssc.）
 */
public class FsscCommonPortletService {

	private static final String AUDIT_NOTE = "com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote";

	private IBaseService getService() {
		return (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
	}

	/**
	 * 期间内当前用户审批过的流程数
	 */
	public Integer getListApproved(HttpServletRequest request, Date startDate, Date endDate) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(AUDIT_NOTE);
		hqlInfo.setSelectBlock("count(distinct lbpmAuditNote.fdProcess.fdId)");
		// Both ends of the period are inclusive.
		String where = "lbpmAuditNote.fdHandler.fdId=:fdHandlerId and lbpmAuditNote.fdActionKey like :fdActionKey"
				+ " and lbpmAuditNote.fdCreateTime>=:startDate and lbpmAuditNote.fdCreateTime<=:endDate";
		// A null request or a blank fdModelName leaves the count across all modules. Otherwise the
		// value is matched as a prefix.
		String fdModelName = request == null ? null : request.getParameter("fdModelName");
		if (StringUtil.isNotNull(fdModelName)) {
			where += " and lbpmAuditNote.fdProcess.fdModelName like :fdModelName";
			hqlInfo.setParameter("fdModelName", fdModelName + "%");
		}
		hqlInfo.setWhereBlock(where);
		hqlInfo.setParameter("fdHandlerId", UserUtil.getUser().getFdId());
		// In LIKE, "_" matches any single character, so this matches "handler" followed by at
		// least one more character.
		hqlInfo.setParameter("fdActionKey", "handler_%");
		hqlInfo.setParameter("startDate", startDate);
		hqlInfo.setParameter("endDate", endDate);
		List<?> result = getService().findList(hqlInfo);
		// An empty or null result counts as 0.
		return result.isEmpty() || result.get(0) == null ? 0 : Integer.valueOf(result.get(0).toString());
	}

	/**
	 * 期间内当前用户的审批数量
	 */
	public Integer getListApproveCount(HttpServletRequest request, Date startDate, Date endDate) throws Exception {
		// Gives the same number as getListApproved.
		return getListApproved(request, startDate, endDate);
	}

	/**
	 * 日期所在月份的第一天零点，type 为 last 时为最后一天的最后一刻
	 */
	public static Date getMonehStartOrEnd(Date date, String type) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// From the month's first day at 00:00:00.000, adding one month and then subtracting 1 ms
		// gives the month's last day at 23:59:59.999. Month lengths are handled by Calendar.
		if ("last".equals(type)) {
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.MILLISECOND, -1);
		}
		return cal.getTime();
	}
}

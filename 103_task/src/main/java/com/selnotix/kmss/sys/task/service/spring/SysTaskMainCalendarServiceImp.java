/*
 * Builds calendar entries for tasks filtered by request parameters: a status group, optional model
 * id, model name and key, and one of three time bases. getDataList records the request's context
 * path in a field, then queryTask assembles the HQL where block and parameters step by step.
 * queryByTimeType then runs the query and converts each task into a map of display fields. The
 * chosen time base decides both the filter and the date an entry is placed on, and an unrecognized
 * time type leaves the list empty.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysTaskMainCalendarServiceImp implements IXMLDataBean {
	/**
	 * Set from each request in getDataList before any link is built; queryByTimeType reads it
	 * through getContextPath, so that order must hold.
	 */
	private String contextPath;

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	private ISysTaskMainService sysTaskMainService = null;

	public void setSysTaskMainService(
			ISysTaskMainService sysTaskMainService) {
		this.sysTaskMainService = sysTaskMainService;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		setContextPath(requestInfo.getContextPath());
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		queryTask(rtnList, requestInfo);
		return rtnList;
	}

	private void queryTask(List<Map<String, String>> rtnList,
			RequestContext requestInfo) throws Exception {
		String beginDateStr = requestInfo.getParameter("begindate");
		String fdStatusType = requestInfo.getParameter("fdStatusType");
		String fdQueryTimeType = requestInfo.getParameter("fdQueryTimeType");
		// A missing status type defaults to "1", the status group 1, 2, 4 and 5; "2" keeps only
		// status 3, and any other value adds no status filter.
		if (StringUtil.isNull(fdStatusType)) {
			fdStatusType = "1";
		}
		if (StringUtil.isNull(fdQueryTimeType)) {
			fdQueryTimeType = "1";
		}

		HQLInfo hql = new HQLInfo();
		hql.setAuthCheckType("SYS_READER");
		String whereBlock = "";
		if ("1".equals(fdStatusType)) {
			whereBlock += "sysTaskMain.fdStatus in (1,2,4,5)";
		} else if ("2".equals(fdStatusType)) {
			whereBlock += "sysTaskMain.fdStatus = '3'";
		}

		// Model filters go after the status filter and before the time filter, and each binds its
		// own named parameter only when its request value is non-empty.
		whereBlock = getModelWhereBlock(whereBlock, requestInfo, hql);

		// A missing time type defaults to "1". Type 1 filters on creation time and type 2 on
		// planned completion, both inclusive from begindate. Type 3 ignores begindate and keeps
		// only tasks that have feedback. Any other value runs no query.
		if ("1".equals(fdQueryTimeType)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysTaskMain.docCreateTime >= :beginDate");
			hql.setWhereBlock(whereBlock);
			hql.setParameter("beginDate", DateUtil.convertStringToDate(
					beginDateStr, "date", requestInfo.getLocale()));
			queryByTimeType(rtnList, requestInfo, hql, 1);
		} else if ("2".equals(fdQueryTimeType)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysTaskMain.fdPlanCompleteDateTime >=:beginDate");
			hql.setWhereBlock(whereBlock);
			hql.setParameter("beginDate", DateUtil.convertStringToDate(
					beginDateStr, "date", requestInfo.getLocale()));
			queryByTimeType(rtnList, requestInfo, hql, 2);
		} else if ("3".equals(fdQueryTimeType)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysTaskMain.sysTaskFeedback is not null");
			hql.setWhereBlock(whereBlock);
			queryByTimeType(rtnList, requestInfo, hql, 3);
		}
	}

	private String getModelWhereBlock(String whereBlock,
			RequestContext requestInfo, HQLInfo hql) {
		String fdModelId = requestInfo.getParameter("fdModelId");
		String fdModelName = requestInfo.getParameter("fdModelName");
		String fdKey = requestInfo.getParameter("fdKey");
		if (StringUtil.isNotNull(fdModelId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysTaskMain.fdModelId = :fdModelId");
			hql.setParameter("fdModelId", fdModelId);
		}
		if (StringUtil.isNotNull(fdModelName)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysTaskMain.fdModelName = :fdModelName");
			hql.setParameter("fdModelName", fdModelName);
		}
		if (StringUtil.isNotNull(fdKey)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysTaskMain.fdKey = :fdKey");
			hql.setParameter("fdKey", fdKey);
		}
		return whereBlock;
	}

	/**
	 * type must match the filter queryTask used: 1 places an entry at creation time, 2 at planned
	 * completion, and 3 at the feedback's creation time.
	 */
	@SuppressWarnings("unchecked")
	private void queryByTimeType(List<Map<String, String>> rtnList,
			RequestContext requestInfo, HQLInfo hqlInfo, int type)
			throws Exception {
		Date date = null;
		String beginDate = "";// 开始时间
		String endDate = "";// 结束时间
		String href = "";
		String performName = "";
		String progress = "";
		String title = "";
		List<SysTaskMain> taskMainList = (List<SysTaskMain>) sysTaskMainService
				.findList(hqlInfo);
		Iterator<SysTaskMain> itera = taskMainList.iterator();
		while (itera.hasNext()) {
			SysTaskMain sysTaskMain = itera.next();
			if (type == 1) {
				date = sysTaskMain.getDocCreateTime();
			} else if (type == 2) {
				date = sysTaskMain.getFdPlanCompleteDateTime();
			} else if (type == 3) {
				date = sysTaskMain.getSysTaskFeedback().getDocCreateTime();
			}

			// Begin and end are the same instant, formatted in the request locale, so each entry
			// is a point on the calendar.
			beginDate = DateUtil.convertDateToString(date, "datetime",
					requestInfo.getLocale());
			endDate = DateUtil.convertDateToString(date, "datetime",
					requestInfo.getLocale());
			href = getContextPath()
					+ "/sys/task/sys_task_main/sysTaskMain.do?method=view&fdId="
					+ sysTaskMain.getFdId();

			// All performers are joined, each followed by two spaces. performName is cleared only
			// after the node is built, and without that reset names would pile up from one task to
			// the next.
			for (int i = 0; i < sysTaskMain.getToSysOrgPerform().size(); i++) {
				performName += ((SysOrgElement) sysTaskMain.getToSysOrgPerform()
						.get(i)).getFdName()
						+ "  ";
			}

			// Null or empty progress becomes "0%", while "40" becomes "40%".
			progress = (StringUtil.isNotNull(sysTaskMain.getFdProgress()) ? sysTaskMain
					.getFdProgress() : "0") + "%";
			// Tooltip lines are subject, performers and progress, each a localized label, a
			// full-width colon and the value.
			title = ResourceUtil.getString("sysTaskMain.docSubject", "sys-task",
					requestInfo.getLocale())
					+ "：" + sysTaskMain.getDocSubject()
					+ "\n"
					+ ResourceUtil.getString("sysTaskMainPerform.fdPerformId",
							"sys-task", requestInfo.getLocale())
					+ "："
					+ performName
					+ "\n"
					+ ResourceUtil.getString("sysTaskMain.fdProgress",
							"sys-task", requestInfo.getLocale()) + "："
					+ progress;

			Map<String, String> node = new HashMap<String, String>();
			node.put("text", sysTaskMain.getDocSubject());
			node.put("nodeType", sysTaskMain.getFdStatus());
			node.put("title", title);
			node.put("begindate", beginDate);
			node.put("enddate", endDate);
			node.put("href", href);
			performName = "";
			rtnList.add(node);
		}
	}
}

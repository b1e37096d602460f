/*
 * Serves the task-notification log pages. list reads paging, sort and filter parameters from the
 * request and turns them into a SearchSourceBuilders query. buildDateRange limits that query to
 * one year and month, and the query runs through the lazily fetched ISysLogNotifyService with its
 * Page exposed as queryPage. loadActionForm loads one record by fdId for the detail view. Any
 * exception while building or running the list query, including a missing year or month, is
 * collected into KmssMessages and routed to the failure forward instead of the list view.
 */
package com.selnotix.kmss.sys.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.model.SysLogNotify;
import com.selnotix.kmss.sys.log.service.ISysLogNotifyService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.elastic.ElasticQueryBuilders;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * 记录任务通知触发记录的相关日志 controller
 * 
 */
public class SysLogNotifyAction extends ExtendAction {
	public static final String MODEL_NAME = "com.selnotix.kmss.sys.log.model.SysLogNotify";
	public static final String MODEL_NAME_DESC = "任务通知日志";

	private ISysLogNotifyService sysLogNotifyService;

	/**
	 * Looks the service bean up by name on first use and keeps it in the field; list,
	 * buildDateRange and loadActionForm all reach the service through here rather than through
	 * getServiceImp.
	 */
	public ISysLogNotifyService getService() {
		if (sysLogNotifyService == null) {
			sysLogNotifyService = (ISysLogNotifyService) getBean("sysLogNotifyService");
		}
		return sysLogNotifyService;
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		if (UserOperHelper.allowLogOper("list", MODEL_NAME)) {
			UserOperHelper.setModelNameAndModelDesc(MODEL_NAME, MODEL_NAME_DESC);
		}
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			// Sorting starts as descending; only an ordertype of "up", in any letter case,
			// switches it to ascending.
			SearchSourceBuilders.SortOrder sortOrder = SearchSourceBuilders.SortOrder.DESC;
			if (ordertype != null && ordertype.equalsIgnoreCase("up")) {
				sortOrder = SearchSourceBuilders.SortOrder.ASC;
			}
			if (StringUtil.isNull(orderby)) {
				orderby = "fdStartTime";
			}
			// A missing, zero or negative pageno ends as 1, and a missing or non-positive rowsize
			// keeps the configured default. For example, pageno "-3" fails the > 0 test, stays 0
			// and becomes 1. A non-numeric value makes Integer.parseInt throw, and the catch below
			// turns that into the failure page.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0
					&& Integer.parseInt(s_pageno) > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (pageno == 0) {
				pageno = 1;
			}
			if (s_rowsize != null && s_rowsize.length() > 0
					&& Integer.parseInt(s_rowsize) > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			SearchSourceBuilders builders = new SearchSourceBuilders();

			String fdNotifyType = request.getParameter("q.fdNotifyType");
			String fdSubject = request.getParameter("q.fdSubject");

			// 过滤条件的构建
			if (StringUtils.isNotBlank(fdNotifyType)) {
				// Type and subject go in as must term conditions; a blank parameter adds no
				// condition at all.
				builders.must(ElasticQueryBuilders.term("fdNotifyType",
						fdNotifyType));
			}
			if (StringUtils.isNotBlank(fdSubject)) {
				builders.must(ElasticQueryBuilders.term("fdSubject", fdSubject));
			}
			// Adds the month range and picks the index, and throws when q.fdYear or q.fdMonth is
			// blank; that exception is caught below, so the user gets the failure page rather than
			// an unfiltered search.
			buildDateRange(request, builders);
			builders.sort(orderby, sortOrder);
			// The 1-based page number is passed to from as is, together with the row count.
			builders.from(pageno);
			builders.size(rowsize);

			Page page = getService().search(builders);
			request.setAttribute("queryPage", page);

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		// The timer is closed on both paths; only on error are the messages saved with a return
		// page carrying button 0 before forwarding to failure.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	/**
	 * 按年月构建索引条件
	 * 
	 */
	public void buildDateRange(HttpServletRequest request,
			SearchSourceBuilders builders) {
		if (UserOperHelper.allowLogOper("view", MODEL_NAME)) {
			UserOperHelper
					.setModelNameAndModelDesc(MODEL_NAME, MODEL_NAME_DESC);
		}
		// Unlike the system-log action, both values are required here and there is no fallback to
		// the current month.
		String fdYear = request.getParameter("q.fdYear");
		String fdMonth = request.getParameter("q.fdMonth");
		if (StringUtils.isBlank(fdYear) || StringUtils.isBlank(fdMonth)) {
		    // 未指定年月时抛出异常
			throw new IllegalArgumentException(ResourceUtil.getString("sys-log:page.error.criteria.yearmonth"));
		}
		// 构造日期范围的过滤条件
		String fdStartDate = fdYear + "-" + fdMonth + "-" + 1 + " 00:00:00";
		// The last day comes from parsing fdYear+fdMonth with pattern yyyyMM and taking the
		// month's actual maximum day. For month "11" that is 30, giving the range Y-11-1 00:00:00
		// to Y-11-30 23:59:59.
		int lastDay = DateUtil.getCalendar(
				DateUtil.convertStringToDate(fdYear + fdMonth, "yyyyMM"))
				.getActualMaximum(Calendar.DATE);
		String fdEndDate = fdYear + "-" + fdMonth + "-" + lastDay + " 23:59:59";
		// The range is applied to fdCreateTime, while list sorts by fdStartTime by default; the
		// same parsed year-month also selects the index through getSearchIndex.
		builders.filter(ElasticQueryBuilders.range("fdCreateTime", fdStartDate,
				fdEndDate));
		// 查询索引
		builders.setIndex(getService().getSearchIndex(
				DateUtil.convertStringToDate(fdYear + fdMonth, "yyyyMM")));
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// A blank fdId skips the lookup, so a blank id and an unknown id both end in
		// NoRecordException.
		String id = request.getParameter("fdId");
		SysLogNotify model = null;
		if (!StringUtil.isNull(id)) {
			model = getService().findById(id);
		}
		if (model == null) {
			throw new NoRecordException();
		}
		request.setAttribute("sysLogNotify", model);
	}

}

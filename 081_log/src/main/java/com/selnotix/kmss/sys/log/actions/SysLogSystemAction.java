/*
 * Serves the background system-log pages. list queries only when the log.elastic.urls setting is
 * non-empty; otherwise it publishes an empty Page so the list view still has a queryPage. When it
 * does query, it turns paging, sort and five optional filters into a SearchSourceBuilders query.
 * buildDateRange then adds a one-month range on fdStartTime and the matching index, and the search
 * runs through the lazily fetched ISysLogSystemService. loadActionForm fetches one record by fdId
 * for the detail page, and any list failure goes to the failure forward with its messages.
 */
package com.selnotix.kmss.sys.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.model.SysLogSystem;
import com.selnotix.kmss.sys.log.service.ISysLogSystemService;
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

public class SysLogSystemAction extends ExtendAction {

	public static final String MODEL_NAME = "com.selnotix.kmss.sys.log.model.SysLogSystem";
	public static final String MODEL_NAME_DESC = "后台日志";

	private ISysLogSystemService sysLogSystemService;

	/**
	 * Looks the service bean up by name on first use and keeps it in the field for later calls.
	 */
	public ISysLogSystemService getService() {
		if (sysLogSystemService == null) {
			sysLogSystemService = (ISysLogSystemService) getBean("sysLogSystemService");
		}
		return sysLogSystemService;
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
		// 查询操作日志
		if (UserOperHelper.allowLogOper("list", MODEL_NAME)) {
			UserOperHelper.setModelNameAndModelDesc(MODEL_NAME, MODEL_NAME_DESC);
		}
		try {
			// With an empty log.elastic.urls setting nothing below runs, not even parameter
			// parsing, so bad paging values cause no error in that case.
			String url = ResourceUtil.getKmssConfigString("log.elastic.urls");
			if (StringUtil.isNotNull(url)) {
				String s_pageno = request.getParameter("pageno");
				String s_rowsize = request.getParameter("rowsize");
				String orderby = request.getParameter("orderby");
				String ordertype = request.getParameter("ordertype");
				// Sorting starts as descending; only ordertype "up", in any letter case, gives
				// ascending.
				SearchSourceBuilders.SortOrder sortOrder = SearchSourceBuilders.SortOrder.DESC;
				if (ordertype != null && ordertype.equalsIgnoreCase("up")) {
					sortOrder = SearchSourceBuilders.SortOrder.ASC;
				}
				if (StringUtil.isNull(orderby)) {
					orderby = "fdStartTime";
				}
				// pageno falls back to 1 and rowsize to SysConfigParameters.getRowSize() when
				// missing or not positive. For example, rowsize "0" keeps the default. Non-numeric
				// values throw NumberFormatException, which lands in the catch below.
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
				String fdClientIp = request.getParameter("q.fdClientIp");
				String fdSubject = request.getParameter("q.fdSubject");
				String fdSuccess = request.getParameter("q.fdSuccess");
				String fdType = request.getParameter("q.fdType");
				String fdServiceBean = request.getParameter("q.fdServiceBean");

				// 过滤条件的构建
				if (StringUtils.isNotBlank(fdClientIp)) {
					// Client IP and subject are added as must term conditions, while success flag,
					// type and service bean below go in as filter term conditions; each one is
					// skipped when its parameter is blank.
					builders.must(ElasticQueryBuilders.term("fdClientIp",fdClientIp));
				}
				if (StringUtils.isNotBlank(fdSubject)) {
					builders.must(ElasticQueryBuilders.term("fdSubject", fdSubject));
				}

				if (StringUtils.isNotBlank(fdSuccess)) {
					builders.filter(ElasticQueryBuilders.term("fdSuccess", fdSuccess));
				}

				if (StringUtils.isNotBlank(fdType)) {
					builders.filter(ElasticQueryBuilders.term("fdType", fdType));
				}

				if (StringUtils.isNotBlank(fdServiceBean)) {
					builders.filter(ElasticQueryBuilders.term("fdServiceBean", fdServiceBean));
				}

				// Never fails for a missing year or month because it defaults them, so a request
				// without date parameters searches the current month.
				buildDateRange(request, builders);
				builders.sort(orderby, sortOrder);
				builders.from(pageno);
				builders.size(rowsize);

				Page page = getService().search(builders);
				request.setAttribute("queryPage", page);
			} else {
				// No search is made; a fresh Page is still set because the list view reads
				// queryPage either way.
				Page page = new Page();
				request.setAttribute("queryPage", page);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}


	/**
	 * 按日期范围构建索引条件，默认取当前年月
	 *
	 */
	public void buildDateRange(HttpServletRequest request,
							   SearchSourceBuilders builders) {
		String fdYear = request.getParameter("q.fdYear");
		String fdMonth = request.getParameter("q.fdMonth");
		// 如果未指定年月，取当前年月
		Calendar cal = Calendar.getInstance();
		if (StringUtil.isNull(fdYear)) {
			fdYear = String.valueOf(cal.get(Calendar.YEAR));
		}
		// Calendar.MONTH counts from 0, hence the +1: in the twelfth month it returns 11 and
		// fdMonth becomes "12".
		if (StringUtil.isNull(fdMonth)) {
			fdMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
		}
		// 构造日期范围的过滤条件
		String fdStartDate = fdYear + "-" + fdMonth + "-" + 1 + " 00:00:00";
		// The month length comes from parsing fdYear+fdMonth with pattern yyyyMM and taking the
		// actual maximum day. With month "09" that is 30, so the range runs from Y-09-1 00:00:00
		// to Y-09-30 23:59:59.
		int lastDay = DateUtil.getCalendar(
				DateUtil.convertStringToDate(fdYear + fdMonth, "yyyyMM"))
				.getActualMaximum(Calendar.DATE);
		String fdEndDate = fdYear + "-" + fdMonth + "-" + lastDay + " 23:59:59";
		// The range is on fdStartTime, the same field list sorts on when no orderby is given.
		builders.filter(ElasticQueryBuilders.range("fdStartTime", fdStartDate,
				fdEndDate));
		// 查询索引
		builders.setIndex(getService().getSearchIndex(
				DateUtil.convertStringToDate(fdYear + fdMonth, "yyyyMM")));

	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
								  HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The view operation is registered before the lookup, so it is recorded even when the
		// record turns out to be missing.
		if (UserOperHelper.allowLogOper("view", MODEL_NAME)) {
			UserOperHelper.setModelNameAndModelDesc(MODEL_NAME, MODEL_NAME_DESC);
		}
		// A blank fdId skips the service call, so a blank id and an unknown id both end in
		// NoRecordException.
		String id = request.getParameter("fdId");
		SysLogSystem model = null;
		if (!StringUtil.isNull(id)) {
			model = getService().findById(id);
		}
		if (model == null) {
			throw new NoRecordException();
		}
		request.setAttribute("sysLogSystem", model);

	}
}

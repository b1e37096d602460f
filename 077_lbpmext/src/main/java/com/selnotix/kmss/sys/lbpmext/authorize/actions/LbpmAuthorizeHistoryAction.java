/*
 * Web action that pages through workflow authorization history records and restores a single
 * delegated task on request. list reads the paging and sort parameters and checks the sort text
 * against a property-list pattern. It can narrow the rows to one authorization and the
 * authorizations related to it, then runs the query through the process service. getDetailInfo
 * adds request attributes keyed by process id (subject, URL, status) and by task id (whether the
 * task can be recovered). recoverProxy answers an asynchronous call with the plain text "true" or
 * "false". Both services are looked up on first use and kept in fields.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeHistory;
import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeMainService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmWorkingproxy;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LbpmAuthorizeHistoryAction extends ExtendAction {

	/**
	 * Accepts one or more identifiers, which may be dotted, separated by commas, such as
	 * "lbpmAuthorizeHistory.fdCreateTime" or "a.b, c". Words like asc or desc do not match, so the
	 * sort direction is always added separately from ordertype.
	 */
	private static final Pattern ORDER_BY_PROPERTIES = Pattern
			.compile("[A-Za-z_][A-Za-z0-9_.]*(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*)*");

	private ILbpmProcessService lbpmProcessService;
	private ILbpmAuthorizeMainService lbpmAuthorizeMainService;

	/**
	 * The history query in list also runs through this process service; the HQLInfo model name
	 * decides which entity is read.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (lbpmProcessService == null) {
			lbpmProcessService = (ILbpmProcessService) getBean("lbpmProcessService");
		}
		return lbpmProcessService;
	}

	public ILbpmAuthorizeMainService getLbpmAuthorizeMainService() {
		if (lbpmAuthorizeMainService == null) {
			lbpmAuthorizeMainService = (ILbpmAuthorizeMainService) SpringBeanUtil
					.getBean("lbpmAuthorizeMainService");
		}
		return lbpmAuthorizeMainService;
	}

	/**
	 * The default applies only to null, so an empty string passes through unchanged.
	 */
	@Override
	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		if (curOrderBy == null) {
			curOrderBy = "lbpmAuthorizeHistory.fdId desc";
		}
		return curOrderBy;
	}

	public void recoverProxy(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// A missing or unknown fdId makes the lookup or the update throw, and the catch below
			// turns that into a "false" reply.
			String proxyId = request.getParameter("fdId");
			ILbpmAuthorizeMainService authorizeMainService = (ILbpmAuthorizeMainService) getBean("lbpmAuthorizeMainService");
			LbpmAuthorizeHistory authorizeHistory = (LbpmAuthorizeHistory) authorizeMainService
					.findByPrimaryKey(proxyId, LbpmAuthorizeHistory.class,
							true);

			// "true" is written only after the update returns without throwing.
			authorizeMainService.updateRecoverOne(authorizeHistory, request);

			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html; charset=UTF-8");
			response.getWriter().write("true");
		} catch (Exception e) {
			response.getWriter().write("false");
		}
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("Action-list", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			// Only "down", in any letter case, selects descending order; any other value keeps the
			// property order ascending.
			boolean isReserve = false;
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			// A non-numeric pageno or rowsize throws NumberFormatException, which the outer catch
			// records, so the failure page is shown.
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			if (StringUtil.isNotNull(orderby)) {
				orderby = orderby.trim();
				// Text that fails the pattern is dropped, so the default order below takes its
				// place.
				if (!ORDER_BY_PROPERTIES.matcher(orderby).matches()) {
					orderby = null;
				}
			}
			// The direction is appended once, to the whole string. For example, orderby "a, b"
			// with ordertype "down" becomes "a, b desc", which in HQL sorts only b descending.
			if (isReserve && StringUtil.isNotNull(orderby)) {
				orderby = orderby + " desc";
			}
			// With no usable orderby the newest records come first, whatever ordertype says.
			if (StringUtil.isNull(orderby)) {
				orderby = "lbpmAuthorizeHistory.fdCreateTime desc";
			}

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName("LbpmAuthorizeHistory");
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			
			String authorizeId = request.getParameter("authorizeId");
			if (StringUtil.isNotNull(authorizeId)) {
				// When related authorizations exist, the filter uses their ids instead of
				// authorizeId itself. When there are none, only the given id is used, so the list
				// still narrows to that one authorization.
				List<LbpmAuthorize> lbpmAuthorizes= getLbpmAuthorizeMainService().getLbpmAuthorizeByRelationId(authorizeId);
				List<String> authorizeIds = new ArrayList<String>();
				if (lbpmAuthorizes != null && !lbpmAuthorizes.isEmpty()) {
					for (LbpmAuthorize lbpmAuthorize : lbpmAuthorizes) {
						authorizeIds.add(lbpmAuthorize.getFdId());
					}
				} else {
					authorizeIds.add(authorizeId);
				}
				String whereBlock = hqlInfo
						.getWhereBlock();
				// The HQLInfo is new here, so this branch only matters if it already holds a
				// condition; any existing condition is kept and joined with "and".
				if (StringUtil.isNotNull(whereBlock)) {
					hqlInfo.setWhereBlock(whereBlock + " and "
							+ HQLUtil.buildLogicIN("lbpmAuthorizeHistory.fdAuthorizeId", authorizeIds));
				} else {
					hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmAuthorizeHistory.fdAuthorizeId", authorizeIds));
				}
			}
			
			hqlInfo.setDistinctType(1);
			Page page = getServiceImp(request).findPage(hqlInfo);
			getDetailInfo(page, request);
		} catch (Exception e) {
			messages.addError(e);
		}
		// The end time is logged on both the success path and the error path.
		TimeCounter.logCurrentTime("Action-list", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(
					messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form,
					request, response);
		}
		return getActionForward("list", mapping, form, request,
				response);
	}

	/**
	 * Builds lookup maps for the list page from the current page's rows. Each row costs one
	 * working-proxy query, plus two loads per process id afterwards.
	 */
	private void getDetailInfo(Page page, HttpServletRequest request) throws Exception {

		List<LbpmAuthorizeHistory> historys = page.getList();
		Map<String, String> subjectMap = new HashMap<String, String>();
		Map<String, String> urltMap = new HashMap<String, String>();
		Map<String, String> statusMap = new HashMap<String, String>();

		Map<String, String> canRecoverMap = new HashMap<String, String>();
		List<String> processIds = new ArrayList<String>();
		for (LbpmAuthorizeHistory history:historys) {
			processIds.add(history.getFdProcessId());
			//本身是代理人，可以直接恢复待办
			HQLInfo hql = new HQLInfo();
			hql.setModelName(LbpmWorkingproxy.class.getName());
			hql.setWhereBlock("lbpmWorkingproxy.fdTaskId = :taskId");
			// A task counts as recoverable when at least one working-proxy record points at its
			// task id. Tasks with no such record get no map entry at all, rather than "false".
			hql.setParameter("taskId", history.getFdTaskId());
			List list = getServiceImp(request).findList(hql);
			if (list != null && !list.isEmpty()) {
				canRecoverMap.put(history.getFdTaskId(), "true");
			}
		}
		
		// processIds holds one entry per history row, duplicates included, and ArrayUtil.unique is
		// applied to it before the per-process loop.
		ArrayUtil.unique(processIds);
		for (String processId : processIds) {
			LbpmProcess lbpmProcess = (LbpmProcess) getServiceImp(request)
					.getBaseDao().findByPrimaryKey(processId,
							LbpmProcess.class, true);
			IBaseModel model = null;
			try {
				// The document is loaded with the process's own fdId as its key, under the model
				// name the process records. A null process also ends up in the catch, because
				// getFdId is called inside the try.
				model = getServiceImp(request).getBaseDao()
						.findByPrimaryKey(lbpmProcess.getFdId(),
								lbpmProcess.getFdModelName(), true);
			} catch (Exception e) {
				// Documents that fail to load get only the placeholder subject, with no URL or
				// status entry.
				subjectMap.put(processId, "【文档不存在】");
				continue;
			}
			if (model != null) {
				urltMap.put(processId, ModelUtil.getModelUrl(model));
				String docSubject = LbpmTemplateUtil.getDocSubject(model);
				// The subject is XML-escaped before it reaches the page.
				subjectMap.put(processId, StringUtil.XMLEscape(docSubject));
				statusMap.put(processId, lbpmProcess.getFdStatus());
			}
		}
		// These attribute names, including the spelling "urltMap", are the keys the list view
		// reads.
		request.setAttribute("urltMap", urltMap);
		request.setAttribute("subjectMap", subjectMap);
		request.setAttribute("statusMap", statusMap);
		request.setAttribute("canRecoverMap", canRecoverMap);
		request.setAttribute("queryPage", page);
	}

}

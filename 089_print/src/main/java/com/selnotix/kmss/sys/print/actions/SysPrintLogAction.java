/*
 * Serves print-log requests: a paged list of the logs for one business record, and recording a
 * print of a single attachment. list reads the paging and sort parameters and lets
 * changeFindPageHQLInfo add the criteria filters. It then appends a clause that matches logs keyed
 * to the record itself (print type 1) or to a parent equal to that record (print type 2), and
 * stores the result in the request as queryPage. The three services are fetched from the bean
 * container on first use and cached in fields.
 */
package com.selnotix.kmss.sys.print.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.attachment.model.SysAttBase;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintLogCoreService;
import com.selnotix.kmss.sys.print.model.SysPrintLog;
import com.selnotix.kmss.sys.print.service.ISysPrintLogService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysPrintLogAction extends ExtendAction {

	protected ISysPrintLogService sysPrintLogService;

	protected ISysPrintLogCoreService sysPrintLogCoreService;

	protected ISysAttMainCoreInnerService sysAttMainService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysPrintLogService == null) {
			sysPrintLogService = (ISysPrintLogService) getBean(
					"sysPrintLogService");
		}
		return sysPrintLogService;
	}

	protected ISysPrintLogCoreService getSysPrintLogCoreService() {
		if (sysPrintLogCoreService == null) {
			sysPrintLogCoreService = (ISysPrintLogCoreService) getBean(
					"sysPrintLogCoreService");
		}
		return sysPrintLogCoreService;
	}

	protected ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) getBean(
					"sysAttMainService");
		}
		return sysAttMainService;
	}

	@Override
	public ActionForward view(ActionMapping mapping, ActionForm form,
							  HttpServletRequest request, HttpServletResponse response) throws Exception {
		// No record is loaded here; the "view" page is simply forwarded to.
		return mapping.findForward("view");
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
							  HttpServletRequest request, HttpServletResponse response) throws Exception {
		Page page = null;
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			// If a parameter is absent or empty it stays zero and is passed to HQLInfo as is. A
			// non-numeric value throws NumberFormatException, which the catch below prints, so
			// queryPage is never set but the list page is still forwarded.
			int pageNo = 0;
			int rowSize = 0;

			if (s_pageno != null && s_pageno.length() > 0) {
				pageNo = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowSize = Integer.parseInt(s_rowsize);
			}
			// orderby is spliced into the query text, so it is kept only if it is a comma list of
			// word characters and dots; otherwise sorting is dropped. Example: "fdCreateTime,
			// fdId" passes, "fdId;x" does not.
			if (orderby != null && !isPropertyList(orderby)) {
				orderby = null;
			}
			boolean isReserve = false;
			if (ordertype != null
					&& "down".equalsIgnoreCase(ordertype)) {
				isReserve = true;
			}
			// Only "down" in any case reverses, and " desc" is appended once to the whole string.
			// For "a,b" this gives "a,b desc", so only the last column is descending.
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			String modelId = request.getParameter("modelId");
			String modelName = request.getParameter("modelName");
			// Without both modelId and modelName an empty Page is shown instead of every log.
			if (StringUtil.isNotNull(modelId)
					&& StringUtil.isNotNull(modelName)) {
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setOrderBy(orderby);
				hqlInfo.setRowSize(rowSize);
				hqlInfo.setPageNo(pageNo);
				changeFindPageHQLInfo(request, hqlInfo);
				String whereBlock = hqlInfo.getWhereBlock();
				if (StringUtil.isNull(whereBlock)) {
					whereBlock = "";
				} else {
					// Wrapping the existing filters in parentheses stops an "or" inside them from
					// binding with the record clause appended next.
					whereBlock = "(" + whereBlock + ") and ";
				}
				String tableName = ModelUtil.getModelTableName(getServiceImp(request).getModelName());
				// Type 1 rows are matched on their own model name and id, type 2 rows on their
				// parent's; both branches share the same two named parameters.
				whereBlock += "((" + tableName + ".fdModelName = :fdModelName and "
						+ tableName + ".fdModelId = :fdModelId and " + tableName + ".fdPrintType = 1)";
				whereBlock += " or (" + tableName + ".fdParentModelName = :fdModelName and "
						+ tableName + ".fdParentModelId = :fdModelId and " + tableName + ".fdPrintType = 2))";
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setParameter("fdModelName", modelName);
				hqlInfo.setParameter("fdModelId", modelId);
				page = getServiceImp(request).findPage(hqlInfo);
				request.setAttribute("queryPage", page);
			} else {
				page = new Page();
				request.setAttribute("queryPage", page);
			}
			if (UserOperHelper.allowLogOper("Action_FindAll", null)) {
				UserOperHelper.logFindAll(page.getList(),
						SysPrintLog.class.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapping.findForward("list");
	}

	/**
	 * After trimming, this accepts one or more tokens of word characters and dots, separated by
	 * commas with optional spaces; "a.b , c" passes, "a b" fails.
	 */
	private static boolean isPropertyList(String value) {
		return value.trim().matches("[\\w.]+(\\s*,\\s*[\\w.]+)*");
	}

	public ActionForward addAttPrintLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String fdId = request.getParameter("fdId");
		// With no fdId nothing is logged. In either case null is returned, so no page is rendered.
		if (StringUtil.isNotNull(fdId)) {
			SysAttBase attModel = (SysAttBase) getSysAttMainService()
					.findByPrimaryKey(fdId);
			getSysPrintLogCoreService().addPrintLog(attModel, new RequestContext(request));
		}
		return null;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// CriteriaUtil turns the request's criteria values into conditions on SysPrintLog; the
		// file-title condition is then added by hand.
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, SysPrintLog.class);
		String where = hqlInfo.getWhereBlock();
		String tableName = ModelUtil.getModelTableName(getServiceImp(request).getModelName());
		// Only the first value under the key fdFileTile is used, wrapped in % so that it matches
		// anywhere in the title; "report" becomes "%report%".
		String[] fileTitles = cv.get("fdFileTile");
		if (fileTitles != null && fileTitles.length > 0) {
			where = StringUtil.linkString(where, " and ",tableName + ".fdFileTitle like :fdFileTitle");
			hqlInfo.setParameter("fdFileTitle","%" + fileTitles[0] + "%");
		}
		hqlInfo.setWhereBlock(where);
	}
}

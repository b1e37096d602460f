/*
 * Serves the list page of subordinate records. list reads the optional pageno and rowsize, passes
 * them with a RequestContext of the whole request to the service's findPage, and puts the result
 * in queryPage for the "list" forward. Any exception on that path becomes an error message on a
 * return page, and the action then takes the "failure" forward. The service bean is looked up on
 * first use and kept in an instance field.
 */
package com.selnotix.kmss.sys.subordinate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.subordinate.service.ISysSubordinateService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the records of a subordinate (parameters modelName, orgId, item) through the subordinate
 * service, which checks that the current user leads that subordinate.
 */
public class SysSubordinateAction extends ExtendAction {

	private ISysSubordinateService sysSubordinateService;

	@Override
	protected ISysSubordinateService getServiceImp(HttpServletRequest request) {
		// Looked up only on the first call; later calls reuse the stored service.
		if (sysSubordinateService == null) {
			sysSubordinateService = (ISysSubordinateService) getBean("sysSubordinateService");
		}
		return sysSubordinateService;
	}

	/**
	 * A page of records (parameters pageno, rowsize) in the request attribute queryPage.
	 */
	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			String pageno = request.getParameter("pageno");
			String rowsize = request.getParameter("rowsize");
			// An absent or empty pageno leaves the HQLInfo default page; a non-numeric value
			// throws, and the catch below turns that into an error page.
			if (StringUtil.isNotNull(pageno)) {
				hqlInfo.setPageNo(Integer.parseInt(pageno.trim()));
			}
			if (StringUtil.isNotNull(rowsize)) {
				hqlInfo.setRowSize(Integer.parseInt(rowsize.trim()));
			}
			// The request context gives the service the remaining parameters, such as modelName,
			// orgId and item.
			Page page = getServiceImp(request).findPage(new RequestContext(request), hqlInfo);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			// Errors are collected rather than thrown, so the failure path below can render them.
			messages.addError(e);
		}
		if (messages.hasError()) {
			// The return page shows the messages with only a close button.
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					KmssReturnPage.BUTTON_CLOSE).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}
}

/*
 * Serves the edition-history pages and the entry point for starting a new version. list and
 * listdata both fetch the history list through the lazily looked-up service and put it in the
 * request as queryList, and listdata also pages that same list into queryPage. Any exception is
 * collected into messages and shown on a return page under the failure forward. newVersion works
 * out the next version numbers and forwards to the main frame page.
 */
package com.selnotix.kmss.sys.edition.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.edition.service.ISysEditionMainService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class SysEditionMainAction extends BaseAction {

	private ISysEditionMainService sysEditionMainService;

	public
	ISysEditionMainService getSysEditionMainService() {
		// The service bean is looked up on first use and cached in the field, so later calls reuse
		// it.
		if (sysEditionMainService == null) {
			sysEditionMainService = (ISysEditionMainService) getBean("sysEditionMainService");
		}
		return sysEditionMainService;
	}

	public
	ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			List queryList = getSysEditionMainService()
					.getEditionHistoryList(new RequestContext(request));
			request.setAttribute("queryList", queryList);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("list");
		}
	}

	public
	ActionForward listdata(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			List queryList = getSysEditionMainService()
					.getEditionHistoryList(new RequestContext(request));
			request.setAttribute("queryList", queryList);
			// Pages the list fetched just above, so both request attributes come from a single
			// query.
			Page queryPage = getSysEditionMainService().turnListToPage(
					queryList, request);
			request.setAttribute("queryPage", queryPage);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("listdata");
		}
	}

	public
	ActionForward newVersion(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String mainVersion = request.getParameter("mainVersion");
		String auxiVersion = request.getParameter("auxiVersion");
		// Example: mainVersion 2 and auxiVersion 3 give max 3.0 and min 2.4. A missing or
		// non-numeric parameter makes Integer.parseInt throw NumberFormatException out of the
		// action.
		String maxVersionNumber = (Integer.parseInt(mainVersion) + 1) + ".0";
		String minVersionNumber = mainVersion + "."
				+ (Integer.parseInt(auxiVersion) + 1);
		return new ActionForward(
				"/sys/edition/sys_edition_main/sysEditionMain_mainframe.jsp"
						+ "?max=" + maxVersionNumber + '&' + "min="
						+ minVersionNumber);
	}

}

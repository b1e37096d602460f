/*
 * Adds two dispatchable methods to the model action. condition forwards to the search-condition
 * page. result builds paging and order from the request, lets changeSearchPageHQLInfo adjust them,
 * asks the model's service for that page and stores it as queryPage. Any exception in result is
 * collected, saved to the return page with a close button, and sent to the failure forward.
 */
package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.config.ModuleConfig;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A search over the action's model: condition shows the search page, result the page of
 * records that changeSearchPageHQLInfo selects.
 */
public abstract class BaseSearchAction extends ExtendAction {

	public ActionForward condition(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// getActionForward lets a "forward" request parameter choose another forward, except
		// "failure".
		return getActionForward(ModuleConfig.GLOBAL_FORWARDKEY_SEARCHCONDITION,
				mapping, form, request, response);
	}

	public ActionForward result(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// A non-numeric pageno or rowsize makes Integer.parseInt throw here; the catch below
			// reports it like any other error.
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			changeSearchPageHQLInfo(request, hqlInfo);
			// When no service is found for the action's form, getServiceImp returns null, and the
			// resulting exception is reported through messages as well.
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					KmssReturnPage.BUTTON_CLOSE).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward(ModuleConfig.GLOBAL_FORWARDKEY_SEARCHRESULT,
				mapping, form, request, response);
	}
}

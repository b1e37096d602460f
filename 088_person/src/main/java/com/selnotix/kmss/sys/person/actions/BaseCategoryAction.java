package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.person.service.IUpdateStatusAndOrder;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the navigation and tab category actions: besides the usual list and edit, the status
 * (started or stopped) and the order of the categories checked in a list can be changed.
 */
public abstract class BaseCategoryAction extends ExtendAction {

	@Override
	protected abstract IUpdateStatusAndOrder getServiceImp(HttpServletRequest request);

	/**
	 * Sets the status of the checked categories (List_Selected) to the "status" parameter (1
	 * stopped, 2 started).
	 */
	public ActionForward updateStatus(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-updateStatus", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String[] ids = request.getParameterValues("List_Selected");
			if (ids != null) {
				getServiceImp(request).updateStatus(ids, request.getParameter("status"));
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updateStatus", false, getClass());
		return returnPage(messages, mapping, form, request, response);
	}

	/**
	 * Orders the categories as listed in List_Selected, or by the "fdOrder" values given with
	 * them.
	 */
	public ActionForward updateOrder(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-updateOrder", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String[] ids = request.getParameterValues("List_Selected");
			String[] orders = request.getParameterValues("fdOrder");
			if (ids != null) {
				if (orders != null && orders.length == ids.length) {
					getServiceImp(request).updateOrder(ids, orders);
				} else {
					getServiceImp(request).updateOrder(ids);
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updateOrder", false, getClass());
		return returnPage(messages, mapping, form, request, response);
	}

	private ActionForward returnPage(KmssMessages messages, ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(KmssReturnPage.BUTTON_RETURN).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
}

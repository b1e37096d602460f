/*
 * Forwards to the page for setting a custom language label; no data is loaded or saved, and no
 * service backs the action.
 */
package com.selnotix.kmss.sys.notify.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysNotifyMainAction extends ExtendAction {

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * 设置自定义语言标签
	 */
	public ActionForward selfTitleLang(ActionMapping mapping, ActionForm form,
									   HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();

		TimeCounter.logCurrentTime("Action-add", false, getClass());

		// Nothing is added to messages between its creation and this check, so the failure branch
		// runs only if a fresh KmssMessages already reports an error.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);

			return getActionForward("failure", mapping, form, request, response);
		}

		return getActionForward("selfTitleLang", mapping, form, request,
				response);
	}
}

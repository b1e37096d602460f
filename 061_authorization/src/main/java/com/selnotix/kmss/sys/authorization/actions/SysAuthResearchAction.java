/*
 * Runs authorization research for a person or for a role. The submitted form and a RequestContext
 * that wraps the request are passed to the research service. Each handler turns any service
 * exception into an error message and saves the messages, plus a button, on the return page. It
 * forwards to "failure" if an error was recorded, and otherwise to the "person" or "role" view.
 */
package com.selnotix.kmss.sys.authorization.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.authorization.forms.SysAuthResearchForm;
import com.selnotix.kmss.sys.authorization.service.ISysAuthResearchService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysAuthResearchAction extends BaseAction implements
		SysOrgConstant {

	private ISysAuthResearchService researchService = null;

	public ISysAuthResearchService getResearchService() {
		// The research service bean is fetched on the first call and cached, so both handlers
		// share the same instance.
		if (researchService == null) {
			researchService = (ISysAuthResearchService) getBean("sysAuthResearchService");
		}
		return researchService;
	}

	@SuppressWarnings("deprecation")
    public ActionForward researchPerson(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		// Exceptions are caught instead of rethrown, so the return page can show them rather than
		// a raw server error.
		try {
			getResearchService()
					.researchPerson((SysAuthResearchForm) form, new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		// The messages are saved into the request before the forward is chosen, so both the
		// failure page and the result page can read them.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("person");
		}
	}

	@SuppressWarnings("deprecation")
    public ActionForward researchRole(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// This follows the same steps as researchPerson. Only the service call and the success
			// forward "role" differ.
			getResearchService()
					.researchRole((SysAuthResearchForm) form, new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("role");
		}
	}

}

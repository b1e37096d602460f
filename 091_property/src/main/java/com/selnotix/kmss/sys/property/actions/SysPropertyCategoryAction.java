/*
 * Exposes property categories through the simple-category action, backed by a property category
 * service that is looked up lazily, and adds a checkUnique request that answers with the raw
 * boolean from the service's name-existence check.
 */
package com.selnotix.kmss.sys.property.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.property.service.ISysPropertyCategoryService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("unused")
public class SysPropertyCategoryAction extends SysSimpleCategoryAction {

	/**
	 * Set on the first getServiceImp call and reused afterwards; checkUnique reaches the service
	 * only through that getter, never through this field directly.
	 */
	protected ISysPropertyCategoryService sysPropertyCategoryService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysPropertyCategoryService == null) {
			sysPropertyCategoryService = (ISysPropertyCategoryService) getBean(
					"sysPropertyCategoryService");
		}
		return sysPropertyCategoryService;
	}

	public ActionForward checkUnique(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-setTop", true, getClass());
		KmssMessages messages = new KmssMessages();
		// Stays false unless the lookup succeeds; a failed lookup is answered with an error
		// status instead.
		boolean bol = false;
		try {
			String fdId = request.getParameter("fdId");
			String fdName = request.getParameter("fdName");
			String fdParentId = request.getParameter("fdParentId");
			// The three parameters are passed through unchecked, so an absent one reaches the
			// service as null; the printed answer is exactly what checkCategoryNameExist returns.
			bol = ((ISysPropertyCategoryService) getServiceImp(request))
					.checkCategoryNameExist(fdId, fdName, fdParentId);
		} catch (Exception e) {
			messages.addError(e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return null;
		}
		// Written as the literal text true or false; the null return means no forward is chosen
		// after the body has been written.
		response.getWriter().print(bol);

		return null;
	}
}

/*
 * Records that a keydata item is used by a business document: it takes the keydata id, model id
 * and form name from the request and passes them to the usage service. It replies with plain text
 * instead of forwarding: "fail" for missing parameters, "success" when the record is added, or the
 * error text when adding fails.
 */
package com.selnotix.kmss.km.keydata.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.keydata.base.service.IKmKeydataUsedService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmKeydataUsedAction extends ExtendAction {
	
	protected IKmKeydataUsedService kmKeydataUsedService;
	
	/**
	 * Fetches the service bean on the first call and keeps it for this action instance.
	 */
	@Override
	protected IKmKeydataUsedService getServiceImp(HttpServletRequest request) {
		if (kmKeydataUsedService == null) {
			kmKeydataUsedService = (IKmKeydataUsedService) getBean("kmKeydataUsedService");
		}
		return kmKeydataUsedService;
	}

	/**
	 *  插入业务基础库引用记录
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public ActionForward insertKeydataUsed(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		TimeCounter.logCurrentTime("Action-getBasedata", true, getClass());
		String keydataId = request.getParameter("keydataId");
		String modelId = request.getParameter("modelId");
		String formName = request.getParameter("formName");
		// All three parameters are required, and a null or empty one stops the request before the
		// service is called.
		if (StringUtil.isNull(keydataId) || StringUtil.isNull(formName) || StringUtil.isNull(modelId)) {
			response.getWriter().write("fail");
			// Returning null means no page forward, so the written text is the whole response.
			return null;
		}
		try {
			getServiceImp(request).addKmKeydataUsed(keydataId, formName, modelId);
			response.getWriter().write("success");
		} catch (Exception e) {
			e.printStackTrace();
			// Uses the exception's message, or its toString when the message is null, so the
			// caller never receives an empty reply.
			response.getWriter().write(e.getMessage() != null ? e.getMessage() : e.toString());
		}
		return null;
	}
}

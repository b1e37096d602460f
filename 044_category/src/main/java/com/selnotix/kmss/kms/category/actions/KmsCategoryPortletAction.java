/*
 * Web action that builds the portlet knowledge list. getKnowledgeList wraps the request in a
 * RequestContext and passes it to the portlet service, which is fetched lazily. The returned
 * JSONArray is stored as the request attribute "lui-source" before forwarding. Any exception is
 * printed, added to the messages and logged as a failed operation, which routes the request to
 * "lui-failure". The generic DataAction service hooks return null, so the portlet service does all
 * the work here.
 */
package com.selnotix.kmss.kms.category.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.category.service.IKmsCategoryPortletService;
import com.selnotix.kmss.kms.category.service.spring.KmsCategoryPortletService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

public class KmsCategoryPortletAction extends DataAction {
	
	/**
	 * Starts null and is filled on the first getKmsCategoryPortletServiceImp call, then reused for
	 * later requests on this action instance.
	 */
	private IKmsCategoryPortletService kmsCategoryPortletService;
	
	
	@Override
	protected String getParentProperty() {
		return "docCategory";
	}
	
	/**
	 * Looks the Spring bean up only while the field is still null; the request argument is not
	 * used.
	 */
	private IKmsCategoryPortletService getKmsCategoryPortletServiceImp(HttpServletRequest request) {
		if (kmsCategoryPortletService == null) {
			kmsCategoryPortletService = (KmsCategoryPortletService) getBean("kmsCategoryPortletService");
		}
		return kmsCategoryPortletService;
	}
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}
	
	@Override
	protected IBaseService getCategoryServiceImp(HttpServletRequest request) {
		return null;
	}
	
	public ActionForward getKnowledgeList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// Everything from building the context to setting the attribute sits inside the try,
			// so a failure at any step takes the failure forward.
			RequestContext requestContext = new RequestContext(request);
			JSONArray rtnArray = getKmsCategoryPortletServiceImp(request)
					.findPortlet(requestContext);
			request.setAttribute("lui-source", rtnArray);
			UserOperHelper.setOperSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			UserOperHelper.setOperSuccess(false);
		}
		// An error message exists only if the try block threw; otherwise getActionForward resolves
		// the "lui-source" forward.
		if (messages.hasError()) {
			return mapping.findForward("lui-failure");
		} else {
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}
}

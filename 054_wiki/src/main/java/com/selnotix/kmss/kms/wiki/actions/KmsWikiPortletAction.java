/*
 * Serves wiki data to portal widgets. It plugs the knowledge category service, the wiki main
 * service, the parent property docCategory and an unrestricted where block into the inherited data
 * action. getWikiMain asks the portlet service for a JSON array, stores it in the request
 * attribute lui-source and forwards there. If building the array fails, it forwards to lui-failure
 * with the error messages. Each service is fetched by bean name once and then cached in its field.
 */
package com.selnotix.kmss.kms.wiki.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.kms.wiki.service.spring.KmsWikiPortletService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsWikiPortletAction extends DataAction {

	protected IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;
	// 栏目服务类
	private KmsWikiPortletService kmsWikiPortletService;

	@Override
	protected IKmsKnowledgeCategoryService getCategoryServiceImp(
			HttpServletRequest request) {
		if (kmsKnowledgeCategoryService == null) {
			kmsKnowledgeCategoryService = (IKmsKnowledgeCategoryService) getBean("kmsKnowledgeCategoryService");
		}
		return kmsKnowledgeCategoryService;
	}
	
	protected KmsWikiPortletService getKmsWikiPortletServiceImp(
			HttpServletRequest request) {
		if (kmsWikiPortletService == null) {
			kmsWikiPortletService = (KmsWikiPortletService) getBean("kmsWikiPortletService");
		}
		return kmsWikiPortletService;
	}

	protected IKmsWikiMainService kmsWikiMainService;

	@Override
	protected IKmsWikiMainService getServiceImp(HttpServletRequest request) {
		if (kmsWikiMainService == null) {
			kmsWikiMainService = (IKmsWikiMainService) getBean("kmsWikiMainService");
		}
		return kmsWikiMainService;
	}

	/**
	 * Names docCategory, the wiki document's category field, as the parent property.
	 */
	protected String getParentProperty() {
		return "docCategory";
	}

	/**
	 * "1=1" is always true, so this method puts no restriction on the listing.
	 */
	protected String getFindPageWhereBlock(HttpServletRequest request)
			throws Exception {
		return "1=1";
	}
	
	
	
	
	public ActionForward getWikiMain(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		// Any exception from the portlet service is collected instead of thrown, so the caller
		// gets the failure page and not an exception.
		try {
			JSONArray jsonArray = this.getKmsWikiPortletServiceImp(request)
					.findPortlet(request);
			request.setAttribute("lui-source", jsonArray);
		} catch (Exception e) {
			messages.addError(e);
		}
		// The messages are saved on the request so that the lui-failure page can show them.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("lui-failure");
		}
		// Uses the same name as the request attribute set above.
		return getActionForward("lui-source", mapping, form, request,
				response);
	}

}

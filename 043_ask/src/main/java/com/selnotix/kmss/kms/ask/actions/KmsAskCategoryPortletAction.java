/*
 * Reuses the simple-category portal handling for ask categories, handing it the
 * kmsAskCategoryService bean, looked up once and then cached, together with the module's base
 * path.
 */
package com.selnotix.kmss.kms.ask.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.service.IKmsAskCategoryService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryPortalAction;

import javax.servlet.http.HttpServletRequest;

public class KmsAskCategoryPortletAction extends SysSimpleCategoryPortalAction {
	protected IKmsAskCategoryService kmsAskCategoryService;

	/**
	 * Base path of the ask module, returned as the link target used by the inherited category
	 * portal.
	 */
	public String getHref() {
		return "/kms/ask";
	}

	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsAskCategoryService == null) {
			kmsAskCategoryService = (IKmsAskCategoryService) getBean("kmsAskCategoryService");
		}
		return kmsAskCategoryService;
	}
}

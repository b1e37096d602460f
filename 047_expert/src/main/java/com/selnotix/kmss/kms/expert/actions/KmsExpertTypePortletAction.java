/*
 * Portal action for expert categories that reuses the simple-category portal handling, supplying
 * the expert module's base href and the expert type service.
 */
package com.selnotix.kmss.kms.expert.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryPortalAction;

import javax.servlet.http.HttpServletRequest;

public class KmsExpertTypePortletAction extends SysSimpleCategoryPortalAction {
	
	protected IKmsExpertTypeService kmsExpertTypeService;
	
	public String getHref() {
		return "/kms/expert";
	}

	/**
	 * Fetches the "kmsExpertTypeService" bean on the first call and caches it in the field for
	 * later requests.
	 */
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsExpertTypeService == null) {
			kmsExpertTypeService = (IKmsExpertTypeService) getBean("kmsExpertTypeService");
		}
		return kmsExpertTypeService;
	}

}

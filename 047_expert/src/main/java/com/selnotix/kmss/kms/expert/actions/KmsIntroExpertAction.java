/*
 * Request handling for expert introductions comes entirely from ExtendAction, which gets the
 * introduction service from here.
 */
package com.selnotix.kmss.kms.expert.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.expert.service.IKmsIntroExpertService;

import javax.servlet.http.HttpServletRequest;

public class KmsIntroExpertAction extends ExtendAction {
	
	protected IKmsIntroExpertService kmsIntroExpertService;

	/**
	 * Looks up "kmsIntroExpertService" once and reuses the cached reference afterwards.
	 */
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsIntroExpertService == null) {
			kmsIntroExpertService = (IKmsIntroExpertService) getBean("kmsIntroExpertService");
		}
		return kmsIntroExpertService;
	}

}

/*
 * Gives the ExtendAction base its service, found by the bean name "kmsIntegralCategoryService" on
 * the first call and kept in the field.
 */
package com.selnotix.kmss.kms.integral.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralCategoryService;

import javax.servlet.http.HttpServletRequest;

public class KmsIntegralCategoryAction extends ExtendAction {

	protected IKmsIntegralCategoryService kmsIntegralCategoryService;

	/**
	 * The override narrows the return type, so callers here get the typed service without a cast.
	 */
	@Override
	protected IKmsIntegralCategoryService getServiceImp(HttpServletRequest request) {
		if (kmsIntegralCategoryService == null) {
			kmsIntegralCategoryService = (IKmsIntegralCategoryService) getBean("kmsIntegralCategoryService");
		}
		return kmsIntegralCategoryService;
	}

}

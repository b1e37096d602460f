/*
 * Gives the extended action the context-category log service, looked up by bean name the first
 * time it is needed and then held in the field for reuse.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;

import javax.servlet.http.HttpServletRequest;

public class KmsLogContextCategoryAction extends ExtendAction {
	protected IKmsLogContextCategoryService kmsLogContextCategoryService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsLogContextCategoryService == null) {
			kmsLogContextCategoryService = (IKmsLogContextCategoryService) getBean(
					"kmsLogContextCategoryService");
		}
		return kmsLogContextCategoryService;
	}
}

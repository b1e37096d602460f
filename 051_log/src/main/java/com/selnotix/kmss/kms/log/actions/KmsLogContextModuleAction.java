/*
 * Gives the extended action the context-module log service, which is looked up by bean name on the
 * first call and cached in the field afterwards.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.service.IKmsLogContextModuleService;

import javax.servlet.http.HttpServletRequest;

public class KmsLogContextModuleAction extends ExtendAction {
	protected IKmsLogContextModuleService kmsLogContextModuleService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsLogContextModuleService == null) {
			kmsLogContextModuleService = (IKmsLogContextModuleService) getBean(
					"kmsLogContextModuleService");
		}
		return kmsLogContextModuleService;
	}
}

/*
 * Gives the generic ExtendAction handlers their service, fetched by bean name the first time it is
 * needed and kept in the field.
 */
package com.selnotix.kmss.kms.evaluate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskDeptCountService;

import javax.servlet.http.HttpServletRequest;

public class KmsEvaluateAskDeptCountAction extends ExtendAction {
	protected IKmsEvaluateAskDeptCountService kmsEvaluateAskDeptCountService;

	/**
	 * Looks the bean up only while the field is null; later calls return the same cached service.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsEvaluateAskDeptCountService == null) {
			kmsEvaluateAskDeptCountService = (IKmsEvaluateAskDeptCountService) getBean(
					"kmsEvaluateAskDeptCountService");
		}
		return kmsEvaluateAskDeptCountService;
	}

}

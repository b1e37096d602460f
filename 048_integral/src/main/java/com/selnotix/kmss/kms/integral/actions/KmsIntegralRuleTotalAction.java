/*
 * Action for rule totals whose only customization is its service: getServiceImp looks up the
 * rule-total bean by name on the first call, stores it in the field and returns it afterwards.
 */
package com.selnotix.kmss.kms.integral.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralRuleTotalService;

import javax.servlet.http.HttpServletRequest;

public class KmsIntegralRuleTotalAction extends ExtendAction{

	protected IKmsIntegralRuleTotalService kmsIntegralRuleTotalService;
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsIntegralRuleTotalService == null) {
			kmsIntegralRuleTotalService = (IKmsIntegralRuleTotalService) getBean("kmsIntegralRuleTotalService");
		}
		return kmsIntegralRuleTotalService;
	}
	
}

/*
 * Supplies the inherited ExtendAction handlers with the log generate-rule service: getServiceImp
 * looks the bean up by name on its first call, caches it in the field and returns the cached
 * instance afterwards.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.service.IKmsLogGenerateRuleService;

import javax.servlet.http.HttpServletRequest;

public class KmsLogGenerateRuleAction extends ExtendAction {
	protected IKmsLogGenerateRuleService kmsLogGenerateRuleService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if(kmsLogGenerateRuleService==null){
			kmsLogGenerateRuleService = (IKmsLogGenerateRuleService)getBean("kmsLogGenerateRuleService");
		}
		return kmsLogGenerateRuleService;
	}
	
}

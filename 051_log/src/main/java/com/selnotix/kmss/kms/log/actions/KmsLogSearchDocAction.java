/*
 * Supplies the inherited ExtendAction handlers with the search-document log service, which
 * getServiceImp looks up by bean name on first call and then returns from the cached field.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.service.IKmsLogSearchDocService;

import javax.servlet.http.HttpServletRequest;

public class KmsLogSearchDocAction extends ExtendAction {
	protected IKmsLogSearchDocService kmsLogSearchDocService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if(kmsLogSearchDocService==null){
			kmsLogSearchDocService = (IKmsLogSearchDocService)getBean("kmsLogSearchDocService");
		}
		return kmsLogSearchDocService;
	}
	
}

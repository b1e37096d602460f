/*
 * Supplies the inherited ExtendAction handlers with the search-history service: getServiceImp
 * fetches the bean by name on its first call, keeps it in the field and returns that instance
 * afterwards.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.service.IKmsLogSearchHistoryService;

import javax.servlet.http.HttpServletRequest;

public class KmsLogSearchHistoryAction extends ExtendAction {
	protected IKmsLogSearchHistoryService kmsLogSearchHistoryService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if(kmsLogSearchHistoryService==null){
			kmsLogSearchHistoryService = (IKmsLogSearchHistoryService)getBean("kmsLogSearchHistoryService");
		}
		return kmsLogSearchHistoryService;
	}
	
}

/*
 * Binds the extended action's service hook to the app-history log service, which is fetched by
 * bean name on the first request and cached in the field afterwards.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.service.IKmsLogAppHistoryService;

import javax.servlet.http.HttpServletRequest;

public class KmsLogAppHistoryAction extends ExtendAction {
	protected IKmsLogAppHistoryService kmsLogAppHistoryService;

	@Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsLogAppHistoryService == null) {
			kmsLogAppHistoryService = (IKmsLogAppHistoryService) getBean("kmsLogAppHistoryService");
		}
		return kmsLogAppHistoryService;
	}

}

/*
 * Supplies the extended action with the ask-context log service, which is looked up by bean name
 * on the first call and then kept in the field for reuse.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.service.IKmsLogAskContextService;

import javax.servlet.http.HttpServletRequest;

public class KmsLogAskContextAction extends ExtendAction {
	protected IKmsLogAskContextService kmsLogAskContextService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsLogAskContextService == null) {
			kmsLogAskContextService = (IKmsLogAskContextService) getBean("kmsLogAskContextService");
		}
		return kmsLogAskContextService;
	}
}

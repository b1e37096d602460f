/*
 * Binds the extended action's service hook to the doc-context log service, which is fetched by
 * bean name once and then kept in the field.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.service.IKmsLogDocContextService;

import javax.servlet.http.HttpServletRequest;

public class KmsLogDocContextAction extends ExtendAction {
	protected IKmsLogDocContextService kmsLogDocContextService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsLogDocContextService == null) {
			kmsLogDocContextService = (IKmsLogDocContextService) getBean(
					"kmsLogDocContextService");
		}
		return kmsLogDocContextService;
	}
}

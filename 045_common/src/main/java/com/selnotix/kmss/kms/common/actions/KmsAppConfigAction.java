/*
 * Supplies the app-config service to the inherited ExtendAction request handling, fetching the
 * kmsAppConfigService bean on first use and caching it in a field for later requests.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.service.IKmsAppConfigService;

import javax.servlet.http.HttpServletRequest;

public class KmsAppConfigAction extends ExtendAction {

	protected IKmsAppConfigService kmsAppConfigService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsAppConfigService == null) {
			kmsAppConfigService = (IKmsAppConfigService) getBean("kmsAppConfigService");
		}
		return kmsAppConfigService;
	}
}

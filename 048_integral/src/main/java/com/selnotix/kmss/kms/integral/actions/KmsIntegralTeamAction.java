/*
 * Supplies the team service that ExtendAction's inherited request handlers use, looking the bean
 * up by name on first use.
 */
package com.selnotix.kmss.kms.integral.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamService;

import javax.servlet.http.HttpServletRequest;

public class KmsIntegralTeamAction extends ExtendAction {
	protected IKmsIntegralTeamService kmsIntegralTeamService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The field starts null and is filled from the bean container once, then reused on every
		// later call.
		if (kmsIntegralTeamService == null) {
			kmsIntegralTeamService = (IKmsIntegralTeamService) getBean(
					"kmsIntegralTeamService");
		}
		return kmsIntegralTeamService;
	}

}

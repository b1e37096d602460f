/*
 * Supplies the agree service to the inherited generic request handling, fetching the
 * kmsAskAgreeService bean on first use and keeping it in a field so later calls reuse the same
 * instance.
 */
package com.selnotix.kmss.kms.ask.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.service.IKmsAskAgreeService;

import javax.servlet.http.HttpServletRequest;

public class KmsAskAgreeAction extends ExtendAction {
	protected IKmsAskAgreeService kmsAskAgreeService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsAskAgreeService == null) {
			kmsAskAgreeService = (IKmsAskAgreeService) getBean(
					"kmsAskAgreeService");
		}
		return kmsAskAgreeService;
	}
}

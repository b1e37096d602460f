/*
 * Gives the inherited ExtendAction handlers their service for @-mentioned user records, looking up
 * the kmsCommonAtUserService bean the first time it is needed and reusing the cached field
 * afterwards.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.service.IKmsCommonAtUserService;

import javax.servlet.http.HttpServletRequest;

/**
 * 人员@action
 */
public class KmsCommonAtUserAction extends ExtendAction {

	protected IKmsCommonAtUserService kmsCommonAtUserService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsCommonAtUserService == null) {
			kmsCommonAtUserService = (IKmsCommonAtUserService) getBean(
					"kmsCommonAtUserService");
		}
		return kmsCommonAtUserService;
	}
}

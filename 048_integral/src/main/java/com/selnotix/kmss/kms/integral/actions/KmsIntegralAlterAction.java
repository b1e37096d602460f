/*
 * Supplies the ExtendAction base with its service by looking up the bean named
 * "kmsIntegralAlterService" on first use and reusing it for later requests.
 */
package com.selnotix.kmss.kms.integral.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralAlterService;

import javax.servlet.http.HttpServletRequest;

public class KmsIntegralAlterAction extends ExtendAction {
    protected IKmsIntegralAlterService kmsIntegralAlterService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
		// The lookup runs only while the field is null, so later calls return the same instance.
		if (kmsIntegralAlterService == null) {
			kmsIntegralAlterService = (IKmsIntegralAlterService) getBean("kmsIntegralAlterService");
		}
		return kmsIntegralAlterService;
    }
}

/*
 * Hands the ExtendAction base the service bean "kmsIntegralPersonRDetailService", looked up once
 * and then kept in a field.
 */
package com.selnotix.kmss.kms.integral.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonRDetailService;

import javax.servlet.http.HttpServletRequest;

public class KmsIntegralPersonRDetailAction extends ExtendAction {
    protected IKmsIntegralPersonRDetailService kmsIntegralPersonRDetailService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
		// The fetched bean is cast, so a bean of another type under this name would fail here with
		// a ClassCastException.
		if (kmsIntegralPersonRDetailService == null) {
			kmsIntegralPersonRDetailService = (IKmsIntegralPersonRDetailService) getBean("kmsIntegralPersonRDetailService");
		}
		return kmsIntegralPersonRDetailService;
    }
}

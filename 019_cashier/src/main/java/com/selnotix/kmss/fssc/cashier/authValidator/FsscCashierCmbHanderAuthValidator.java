/*
 * Grants cashier access purely from the payment-auth flag of the shared fsscCommonCmbService,
 * without reading the request. The service bean is looked up by name from Spring on first use and
 * cached in the field. Any exception from the flag lookup is printed and turned into a denial
 * instead of being thrown.
 */
package com.selnotix.kmss.fssc.cashier.authValidator;

import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCmbService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * 出纳中心校验
 */
public class FsscCashierCmbHanderAuthValidator implements IAuthenticationValidator {
	private IFsscCommonCmbService fsscCommonCmbService;

	public IFsscCommonCmbService getFsscCommonCmbService() {
		if (fsscCommonCmbService == null) {
			fsscCommonCmbService = (IFsscCommonCmbService) SpringBeanUtil.getBean("fsscCommonCmbService");
		}
		return fsscCommonCmbService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorRequestContext) throws Exception {
		boolean auth = false;
		try {
			auth = getFsscCommonCmbService().getIsPaymentAuth();
		} catch (Exception e) {
			auth = false;
			e.printStackTrace();
		}
		return auth;
	}

}

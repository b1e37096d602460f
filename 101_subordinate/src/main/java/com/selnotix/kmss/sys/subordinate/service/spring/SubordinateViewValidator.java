/*
 * Checks view access to one record: reads recid and recmodel from the validator context and passes
 * them to the subordinate service's checkAuth with a null type.
 */
package com.selnotix.kmss.sys.subordinate.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.subordinate.service.ISysSubordinateService;
import com.selnotix.kmss.util.StringUtil;

public class SubordinateViewValidator implements IAuthenticationValidator {

	private ISysSubordinateService sysSubordinateService;

	public void setSysSubordinateService(
			ISysSubordinateService sysSubordinateService) {
		this.sysSubordinateService = sysSubordinateService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String recid = validatorContext
				.getValidatorParaValue("recid");
		if (StringUtil.isNull(recid)) {
			// Falls back to the raw validator parameter when the resolved value is empty; recmodel
			// below gets the same fallback.
			recid = validatorContext
							.getValidatorPara("recid");
		}
		String recmodel = validatorContext
				.getValidatorParaValue("recmodel");
		if (StringUtil.isNull(recmodel)) {
			recmodel = validatorContext
					.getValidatorPara("recmodel");
		}
		return sysSubordinateService.checkAuth(recid,
				recmodel, null);
	}
}

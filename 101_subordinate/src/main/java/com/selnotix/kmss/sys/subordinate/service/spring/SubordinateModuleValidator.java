/*
 * Lets a request through when SubordinateUtil's getModelByModuleAndUser returns at least one model
 * for the module named by recmodule; a missing or empty recmodule raises
 * UnexpectedRequestException instead of returning false.
 */
package com.selnotix.kmss.sys.subordinate.service.spring;

import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.subordinate.util.SubordinateUtil;
import com.selnotix.kmss.util.StringUtil;

public class SubordinateModuleValidator implements IAuthenticationValidator {

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String recmodule = validatorContext
				.getValidatorParaValue("recmodule");
		if (StringUtil.isNull(recmodule)) {
			throw new UnexpectedRequestException();
		}
		if (SubordinateUtil.getInstance()
				.getModelByModuleAndUser(recmodule).size() > 0) {
			return true;
		}
		return false;
	}

}

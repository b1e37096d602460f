/*
 * Passes a request only when the user holds one of the semicolon-separated roles from the
 * validator's role parameter and the URL starts with the portlet goMore path; any other URL fails
 * even when the roles match.
 */
package com.selnotix.kmss.sys.modeling.auth.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.Arrays;

public class porletValidator implements IAuthenticationValidator {

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		String[] roles = validatorContext.getValidatorPara("role").split("\\s*;\\s*");
		boolean flag = ArrayUtil.isListIntersect(validatorContext.getUser().getUserAuthInfo().getAuthRoleAliases(), Arrays.asList(roles));
		if (flag && validatorContext.getRequestUrl().startsWith("/sys/modeling/base/modelingPortletCfg.do?method=goMore")) {
			return true;
		}
		return false;
	}
}

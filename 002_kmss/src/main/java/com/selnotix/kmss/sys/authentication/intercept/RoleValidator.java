/*
 * Grants access when the user's role aliases share at least one entry with the semicolon-separated
 * "role" validator parameter.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.util.ArrayUtil;

import java.util.Arrays;

public class RoleValidator implements IAuthenticationValidator {

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) {
		String[] roles = validatorContext.getValidatorPara("role").split("\\s*;\\s*");
		return ArrayUtil.isListIntersect(validatorContext.getUser().getUserAuthInfo().getAuthRoleAliases(), Arrays.asList(roles));
	}

}

/*
 * Authentication validator that passes when the current user's role aliases share at least one
 * entry with the roles named in the validator's role parameter.
 */
package com.selnotix.kmss.sys.mobile.offline.authentication;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;

public class PackageAuthenticationValidator implements IAuthenticationValidator {

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) {
		boolean dev = false;
		String devEnable = ResourceUtil.getKmssConfigString("third.phone.dev.enabled");
		if (StringUtil.isNotNull(devEnable)) {
			dev = Boolean.valueOf(devEnable);
		}
		System.out.println(dev);
		// The parameter is split on semicolons with surrounding spaces dropped, so a value like A
		// ; B gives the roles A and B.
		String[] roles = validatorContext.getValidatorPara("role").split("\\s*;\\s*");
		return ArrayUtil.isListIntersect(validatorContext.getUser().getUserAuthInfo().getAuthRoleAliases(),
				Arrays.asList(roles));
	}
}

/*
 * Decides access by role alone. When tripartite admin mode is on, debug mode admits everyone.
 * Otherwise only users holding a role named in "excludeRole" (split on ; or ,) pass, and nobody
 * passes if that parameter is unset. When the mode is off, the user must hold SYSROLE_USER.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;

public class UselessRoleValidator implements IAuthenticationValidator {

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) {
		if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
			// 启动调试模式
			if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN_DEBUG) {
				return true;
			}

			String excludeRole = validatorContext.getValidatorPara("excludeRole");
			if (StringUtil.isNull(excludeRole)) {
				return false;
			}
			String[] roles = excludeRole.split("\\s*[;,]\\s*");
			return ArrayUtil.isListIntersect(validatorContext.getUser()
							.getUserAuthInfo().getAuthRoleAliases(),
					Arrays.asList(roles));
		}
		String[] roles = new String[] { "SYSROLE_USER" };
		return ArrayUtil.isListIntersect(validatorContext.getUser()
				.getUserAuthInfo().getAuthRoleAliases(), Arrays.asList(roles));
	}
}

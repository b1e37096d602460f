/*
 * Authentication validator that lets a PDA login pass only while tripartite admin mode is off,
 * reading the static flag in TripartiteAdminUtil on each call.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;

/**
 * PDA三员兼容校验器
 *
 */
public class TripartitePdaValidator implements IAuthenticationValidator {

	/**
	 * 只需校验三员是否开启了，如果开启了就不允许pda登录
	 */
	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		// A true flag makes this return false and rejects the login. The context argument is not
		// consulted.
		return !TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN;
	}

}

/*
 * Contract for one pluggable check that reports whether a request context passes.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.constant.SysAuthConstant;

/**
 * 具体的认证校验
 */
public interface IAuthenticationValidator extends SysAuthConstant{

	boolean validate(ValidatorRequestContext validatorContext) throws Exception;

}

/*
 * Grants access to a sign document when the department work-item check passes and the user holds
 * ROLE_KMIMISSIVE_VIEWMYDEPTDOC_SIGN. The role is checked only after that query succeeds.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.UserUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 签报当前登录人是否可查看部门校验器
 */
public class KmImissiveMyDeptSignValidator extends KmImissiveMyDeptValidator implements IAuthenticationValidator {

	private Logger logger = LoggerFactory.getLogger(KmImissiveMyDeptSignValidator.class);
	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		if(validateWorkItem(validatorContext) 
				&& UserUtil.checkRole("ROLE_KMIMISSIVE_VIEWMYDEPTDOC_SIGN")){
			return true;
		}
		return false;
	}
}

/*
 * Authentication validator that rejects a unit of nature 2. It loads the unit whose id comes from
 * the validator parameter "recid" and returns false when fdNature is 2, true for any other nature.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;

/**
 * 校验单位性质
 *
 *
 */
public class SysUnitNatureValidator implements IAuthenticationValidator {

	private IKmImissiveUnitService kmImissiveUnitService;

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		Boolean result = true;
		// The id is read from the validator context, not the request, so the rule must supply a
		// "recid" parameter.
		String id = validatorContext.getValidatorParaValue("recid");

		KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnitService
				.findByPrimaryKey(id);
		if (2 == kmImissiveUnit.getFdNature()) {// 内设机构
			result = false;
		}

		return result;
	}

}

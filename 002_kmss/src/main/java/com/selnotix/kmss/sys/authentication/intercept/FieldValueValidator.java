/*
 * Decides whether one field value passes an allow list or a deny list taken from the validator
 * parameters. validate picks where the value comes from. When the field parameter is empty, it
 * reads the model property named by fieldproperty from the record model. Otherwise it reads the
 * request value of the field parameter. Both paths end in checkFieldValue.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.common.exception.FieldNotFoundException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldValueValidator implements IAuthenticationValidator {

	private static final Logger logger = LoggerFactory
			.getLogger(FieldValueValidator.class);

	private boolean checkFieldValue(ValidatorRequestContext validatorContext,
			String fieldvalue) {
		// The value is trimmed because the list entries are split with their surrounding spaces
		// removed, so " a " still matches a.
		fieldvalue = fieldvalue.trim();
		String value = validatorContext.getValidatorPara("value");
		if (StringUtil.isNotNull(value)) {
			// Entries are separated by semicolons, and spaces around them are dropped, so "a ;
			// b;*" yields a, b and *. The entry * matches any value.
			String[] values = value.split("\\s*;\\s*");
			for (int i = 0; i < values.length; i++) {
				if ("*".equals(values[i]) || values[i].equals(fieldvalue)) {
					return true;
				}
			}
			return false;
		}

		// Reached only when value is empty: except then works as a deny list, where a match or *
		// rejects and anything else passes.
		String[] values = validatorContext.getValidatorPara("except").split(
				"\\s*;\\s*");
		for (int i = 0; i < values.length; i++) {
			if ("*".equals(values[i]) || values[i].equals(fieldvalue)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		String field = validatorContext.getValidatorPara("field");
		if (StringUtil.isNull(field)) {
			return validateModel(validatorContext);
		}
		return validateRequest(validatorContext);
	}

	/**
	 * 从域模型中取得相应的属性进行校验
	 */
	private boolean validateModel(ValidatorRequestContext validatorContext)
			throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("从域模型的属性中获取域信息");
		}
		IBaseModel model = validatorContext.getRecModel();
		if (model == null) {
			throw new NoRecordException();
		}

		String fieldvalue = validatorContext.getValidatorPara("fieldproperty");
		if (fieldvalue == null) {
			throw new FieldNotFoundException();
		}

		try {
			// String.valueOf turns a null property into the text "null", which the lists can then
			// match like any other value.
			fieldvalue = String.valueOf(PropertyUtils.getProperty(model,
					fieldvalue));
		} catch (Exception e) {
			throw new FieldNotFoundException(e);
		}
		return checkFieldValue(validatorContext, fieldvalue);
	}

	/**
	 * 从请求的参数中拿取想要的域信息进行校验
	 */
	private boolean validateRequest(ValidatorRequestContext validatorContext) {
		if (logger.isDebugEnabled()) {
			logger.debug("从请求中获取域信息进行校验");
		}
		String fieldValue = validatorContext.getValidatorParaValue("field");
		if (fieldValue == null) {
			// A missing request value is compared as the literal text "null", the same as a null
			// model property.
			fieldValue = "null";
		}
		return checkFieldValue(validatorContext, fieldValue);
	}

}

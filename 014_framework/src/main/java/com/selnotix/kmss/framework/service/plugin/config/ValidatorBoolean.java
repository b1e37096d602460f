/*
 * Accepts "boolean" values that are "true" or "false" in any case, or empty; the first other value
 * is reported and stops validation.
 */
package com.selnotix.kmss.framework.service.plugin.config;

public class ValidatorBoolean extends AbstractKindValidator{
	
	public boolean supports(String kind) {
		return "boolean".equals(kind);
	}	
	
	protected boolean doValidate(ValidateContext cxt) throws Exception{
		String[] values = cxt.getValues();
		for(String value : values){
			if(!validateValue(cxt,value))
				return false;
		}
		return true;
	}

	private boolean validateValue(ValidateContext cxt, String value) {
		// An empty string passes alongside true and false.
		if(!"true".equalsIgnoreCase(value) && !"".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)){
			cxt.setValidateValueError(value,"不是布尔类型");
			return false;
		}
		return true;
	}

}

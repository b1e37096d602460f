/*
 * Accepts "int" values that Integer.valueOf parses and stops at the first value that does not.
 */
package com.selnotix.kmss.framework.service.plugin.config;

public class ValidatorInt extends AbstractKindValidator{
	
	public boolean supports(String kind) {
		return "int".equals(kind);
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
		try {
			// Any parse failure fails the value, including "3000000000" (beyond int range), "" and
			// "1.5".
			Integer.valueOf(value);
		} catch (Exception ex) {
			cxt.setValidateValueError(value,"不是int类型");
			return false;
		}
		return true;
	}

}

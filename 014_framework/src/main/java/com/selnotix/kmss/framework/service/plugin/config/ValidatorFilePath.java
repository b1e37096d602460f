/*
 * Checks "filepath" values against the rule's pattern regex; without a pattern every value passes.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import java.util.regex.Pattern;

public class ValidatorFilePath extends AbstractKindValidator{
	
	public boolean supports(String kind) {
		return "filepath".equals(kind);
	}	
	
	@Override
	protected boolean doValidate(ValidateContext cxt) throws Exception {
		
		String patternEx = cxt.getRule().getAttribute(PARAM_PATTERN_ATTRIBUTE);
		if(patternEx == null)
			return true;
		
		String[] values = cxt.getValues();
		for(String value : values){
			if(!validateValue(cxt,patternEx,value))
				return false;
		}
		
		return true;
	}
	
	private boolean validateValue(ValidateContext cxt,String patternEx,String value){
		// Pattern.matches requires the whole value to match, e.g. "/.*\.jsp" accepts "/a/b.jsp"
		// but not "/a/b.jsp?x=1"; a null value fails.
		if(value == null || !Pattern.matches(patternEx, value)){
			cxt.setValidateValueError(value,"不满足正则表达式[" + patternEx + "]");
			return false;
		}
		return true;
	}

}

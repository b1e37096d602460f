/*
 * Checks "string" values first against an optional semicolon-separated list of allowed values,
 * then against an optional pattern regex. Each check stops at the first failing value.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.service.plugin.util.ConfigUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

public class ValidatorString extends AbstractKindValidator{
	
	public boolean supports(String kind) {
		return "string".equals(kind);
	}	
	
	protected boolean doValidate(ValidateContext cxt) throws Exception{
		
		String restriction = cxt.getRule().getAttribute(PARAM_RESTRICTION_ATTRIBUTE);
		if(restriction != null)
			restriction = ConfigUtil.getValue(restriction);
		if(restriction != null){
			// Splits on semicolons with whitespace dropped, so "a ; b;c" allows exactly "a", "b"
			// and "c".
			Collection<String> restrictionList = Arrays.asList(restriction.split("\\s*[;]\\s*"));
			String[] values = cxt.getValues();
			for(String value : values){
				if(!restrictionList.contains(value)){
					cxt.setValidateValueError(value,"不是备选值中的值");
					return false;
				}
			}
		}
		
		String patternEx = cxt.getRule().getAttribute(PARAM_PATTERN_ATTRIBUTE);
		if(patternEx == null)
			return true;
		
		String[] values = cxt.getValues();
		for(String value : values){
			if(!Pattern.matches(patternEx, value)){
				cxt.setValidateValueError(value,"不满足正则表达式[" + patternEx + "]");
				return false;
			}
		}
		return true;
	}	

}

/*
 * Validates "java" kind values: each value must load as a class assignable to the class named by
 * the rule's basedOn attribute. Rule problems are reported against the rule and value problems
 * against the value, and the first failing value stops the check.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.service.plugin.util.ConfigUtil;

/**
 * <p>
 * 类型为java的校验器：值必须是basedOn属性指定的类或接口的子类或实现。 <br>
 */
public class ValidatorBean extends AbstractKindValidator{	
	
	public boolean supports(String kind) {
		return "java".equals(kind);
	}	
	
	protected boolean doValidate(ValidateContext cxt) throws Exception{
		String basedOn = cxt.getRule().getAttribute(PARAM_BASEDON_ATTRIBUTE);
		if(basedOn == null){
			cxt.setValidateError(cxt.getRule(), getParamNameInfo(cxt.getRule()) + "的扩展点定义不合法，类型为java时，没有配置basedOn属性。");
			return false;
		}
		// basedOn goes through the same ConfigUtil.getParamBean lookup as the values, so a name
		// that does not load fails the rule.
		Class<?> basedClass = ConfigUtil.getParamBean(basedOn);
		if(basedClass == null){
			cxt.setValidateError(cxt.getRule(), getParamNameInfo(cxt.getRule()) + "的扩展点定义配置的basedOn属性没有指定的类或接口。");
			return false;
		}
		String[] values = cxt.getValues();
		for(String value : values){
			if(!validateValue(cxt,basedClass,value))
				return false;
		}
		return true;
	}
	
	private boolean validateValue(ValidateContext cxt, Class<?> basedClass, String value) {
		Class<?> extendClass = ConfigUtil.getParamBean(value);
		if(extendClass == null){
			cxt.setValidateValueError(value,"没找到指定的类或接口。");
			return false;
		}
		// isAssignableFrom also accepts the basedOn type itself, not only subclasses and
		// implementations.
		if(!basedClass.isAssignableFrom(extendClass)){
			cxt.setValidateValueError(value,"没继承扩展点定义指定的类或接口。");
			return false;
		}
		return true;
	}

}

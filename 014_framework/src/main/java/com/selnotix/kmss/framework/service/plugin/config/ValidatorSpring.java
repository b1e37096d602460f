/*
 * Validates "spring" values as bean names whose beans are assignable to the basedOn type. Empty
 * values, a missing basedOn and an unloadable basedOn class each fail. With
 * SpringLoader.EnabledValidate off, or with no WebApplicationContext under the "spring"
 * dependent-bean key, the values pass without any lookup.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.loader.SpringLoader;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentBean;
import com.selnotix.kmss.framework.service.plugin.util.ConfigUtil;

import org.springframework.web.context.WebApplicationContext;

/**
 * <p>
 * 该验证器就是为了在spring中获取过程中对plugin.xml进行校验
 * 
 */
public class ValidatorSpring extends AbstractKindValidator{	
	
	public boolean supports(String kind) {
		return "spring".equals(kind);
	}	
	
	protected boolean doValidate(ValidateContext cxt) throws Exception{
		if(cxt.getValues().length == 0){
			cxt.setValidateValueError("不能设置为空");
			return false;
		}
		
		String basedOn = cxt.getRule().getAttribute(PARAM_BASEDON_ATTRIBUTE);
		if(basedOn == null){
			cxt.setValidateError(cxt.getRule(), getParamNameInfo(cxt.getRule()) + "的扩展点配置的basedOn属性没有指定的类或接口");
			return false;
		}
		Class<?> basedClass = ConfigUtil.getParamBean(basedOn);
		if(basedClass == null){
			cxt.setValidateValueError("没找到指定的类或接口");
			return false;
		}
		
		if(!SpringLoader.EnabledValidate){
			// 未开启校验时直接通过
			return true;			
		}
		
		// Without a "spring" entry holding a WebApplicationContext, the loop is skipped and the
		// method returns true.
		IDependentBean dependentBean = cxt.getDependentBeanMap().get("spring");
		if(dependentBean != null){
			Object springBean = dependentBean.getBean();
			if(springBean instanceof WebApplicationContext){
				WebApplicationContext wac = (WebApplicationContext)springBean;
				String[] values = cxt.getValues();
				for(String value : values){
					if(!validateValue(cxt,wac,basedClass,value))
						return false;
				}
			}
		}
		return true;
	}
	
	private boolean validateValue(ValidateContext cxt,
			WebApplicationContext wac, Class<?> basedClass, String value) {
		// getBean failures such as an unknown name are caught and reported with the exception; the
		// check uses the bean's runtime class.
		try{
			Object bean = wac.getBean(value);
			if(basedClass.isAssignableFrom(bean.getClass()))
				return true;
			cxt.setValidateValueError(value,"没继承扩展点指定的接口");
			return false;
		}catch(Exception ex){
			cxt.setValidateValueError(value,"可能没在spring中注册",ex);
			return false;
		}
	}
}

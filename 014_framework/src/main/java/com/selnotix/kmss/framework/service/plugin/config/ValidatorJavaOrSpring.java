/*
 * Validates "java|spring" values: each must be a loadable class or a Spring bean name whose bean
 * class is assignable to the basedOn type. An empty value list and a missing or unloadable basedOn
 * fail first. After that, if SpringLoader.EnabledValidate is off, the values pass unchecked. The
 * Spring context comes from the "spring" entry of the dependent-bean map.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.loader.SpringLoader;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentBean;
import com.selnotix.kmss.framework.service.plugin.util.ConfigUtil;

import org.springframework.web.context.WebApplicationContext;

/**
 * <p>
 * 该验证器是基于类型校验器的再次改造，值既可以是普通的java类，<br>
 * 也可以是在spring中注册的bean。 <br>
 * 这样可以完成对指定类型的子类校验。 <br>
 */
public class ValidatorJavaOrSpring extends AbstractKindValidator{	
	
	public boolean supports(String kind) {
		// Matches the literal kind string "java|spring", not "java" or "spring" on its own.
		return "java|spring".equals(kind);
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
		
		// The rule checks above run even with validation off; only the per-value lookups are
		// skipped.
		if(!SpringLoader.EnabledValidate){
			// 未开启校验时直接通过
			return true;			
		}
		
		// Null when no "spring" entry holds a WebApplicationContext; a value that is not a class
		// then throws in getBean, and the catch in getClass records that as a value error.
		WebApplicationContext wac = getContext(cxt);
		
		String[] values = cxt.getValues();
		for(String value : values){
			if(!validateValue(cxt,wac,basedClass,value))
				return false;
		}
		return true;
	}
	
	private boolean validateValue(ValidateContext cxt,
			WebApplicationContext wac, Class<?> basedClass, String value) {
		Class<?> clzz = getClass(cxt,wac,value);
		if(clzz == null)
			return false;
		if(!basedClass.isAssignableFrom(clzz)){
			cxt.setValidateValueError(value,"没继承扩展点定义指定的类或接口。");
			return false;
		}
		return true;
	}

	/**
	 * 从校验依赖的上下文中获取spring容器
	 * @param cxt
	 * @return
	 */
	private WebApplicationContext getContext(ValidateContext cxt){
		IDependentBean dependentBean = cxt.getDependentBeanMap().get("spring");
		if(dependentBean != null){
			Object springBean = dependentBean.getBean();
			if(springBean instanceof WebApplicationContext){
				return (WebApplicationContext)springBean;
			}
		}
		return null;
	}
	
	/**
	 * Tries the value as a class name first and only then as a bean name, checking the runtime
	 * class of the bean it returns.
	 */
	private Class<?> getClass(ValidateContext cxt,WebApplicationContext wac,String value){
		Class<?> extendClass = ConfigUtil.getParamBean(value);
		if(extendClass == null){
			try{
				return wac.getBean(value).getClass();
			}catch(Exception ex){
				cxt.setValidateValueError(value,"既不是普通的java类也没在spring中注册",ex);
				return null;
			}
		}
		return extendClass;
	}
}

/*
 * Contract for the central access check, which works either by URL and method or by a full request
 * context, and for running one named validator.
 */
package com.selnotix.kmss.sys.authentication.intercept;

/**
 * 认证校验核心处理。每个认证处理都应该有自己的校验处理代码，并由此来实现
 * 
 * 对某一个模型，模型的某一个模块，模型的某一个属性的权限认证
 * 
 */
public interface IAuthenticationValidateCore {

	/**
	 * 权限认证校验
	 */
	boolean checkAuthentication(String primary, String sub);

	/**
	 * 校验处理核心方法，为保障调用的灵活性，必须要有一个统一的入口访问权限验证
	 */
	boolean checkAuthentication(ValidatorRequestContext validatorContext);
	
	boolean excuteValidator(ValidatorRequestContext validatorContext, String name) throws Exception;
}

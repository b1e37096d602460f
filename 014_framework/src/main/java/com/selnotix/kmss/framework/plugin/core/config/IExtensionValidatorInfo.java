/*
 * Receives validation errors for one extension point. Callers report a failing configuration
 * element or extension element, with a message and optionally the exception that caused it.
 */
package com.selnotix.kmss.framework.plugin.core.config;

public interface IExtensionValidatorInfo {

	/** 返回正在校验的扩展点 */
	public IExtensionPointDefinition getExtensionPointDefinition();

	/** 校验指定的配置元素，添加校验错误信息 */
	public void setValidateError(IConfigurationElement element, String info);

	/** 校验指定的配置元素，添加校验错误信息 */
	public void setValidateError(IConfigurationElement element, String info, Exception ex);

	/** 校验指定的配置配置元素 */
	public void setValidateError(IExtensionElement element, String info);

	/** 校验指定的配置配置元素 */
	public void setValidateError(IExtensionElement element, String info, Exception ex);

}

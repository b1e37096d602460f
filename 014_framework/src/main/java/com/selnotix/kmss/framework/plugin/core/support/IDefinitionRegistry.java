package com.selnotix.kmss.framework.plugin.core.support;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;

/**
 * 描述：扩展点定义的注册表，读取器把解析出的扩展点定义（连同其扩展定义）登记在这里
 */
public interface IDefinitionRegistry {

	/** 登记扩展点定义，相同ID的后者替换前者 */
	public void registerExtensionPointDefinition(IExtensionPointDefinition definition);

	/** 按ID返回扩展点定义，没有则为null */
	public IExtensionPointDefinition getExtensionPointDefinition(String pointId);

	/** 按登记顺序返回全部扩展点定义 */
	public IExtensionPointDefinition[] getExtensionPointDefinitions();

}

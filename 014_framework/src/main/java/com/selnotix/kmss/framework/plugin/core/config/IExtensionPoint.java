/*
 * The query side of an extension point. It can look up one extension by model and id, or a rule
 * definition by id. It can also list extensions: all of them, those of a template model, or those
 * of a template model filtered by plugin names.
 */
package com.selnotix.kmss.framework.plugin.core.config;

/**
 * 扩展点
 */
public interface IExtensionPoint {

	public String getId();

	public IExtension getExtension(String model, String extensionId);

	public IExtensionRuleDefinition getRuleDefinition(String ruleId);

	public IExtension[] getExtensions(String templateModel);

	/**
	 * 根据插件别名查询扩展定义
	 */
	public IExtension[] getExtensions(String templateModel, String plugins);

	public IExtension[] getExtensions();

}

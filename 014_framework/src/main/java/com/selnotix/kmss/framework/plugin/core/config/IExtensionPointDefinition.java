/*
 * Describes a declared extension point. It gives the point's id and resource, and the models that
 * contribute extensions, with each model's extension definitions. It also gives event class names
 * looked up by event name, a validation bean and the rule definitions. The string constants are
 * element and attribute names. The attribute name class is shared by the event and validate
 * elements.
 */
package com.selnotix.kmss.framework.plugin.core.config;

import com.selnotix.kmss.framework.plugin.core.io.IResource;

import java.util.Collection;

/**
 * 扩展点定义文件
 */
public interface IExtensionPointDefinition extends IAttributeElement {

	String SYSTEM_ELEMENT = "system";

	String EVENT_ELEMENT = "event";

	String EVENT_NAME_ATTRIBUTE = "name";

	String EVENT_CLASS_ATTRIBUTE = "class";

	// 校验元素
	String VALIDATE_ELEMENT = "validate";

	String VALIDATE_CLASS_ATTRIBUTE = "class";

	String DESCRIPTION_ELEMENT = "description";

	public String getId();

	public IResource getResource();

	public Collection<String> getModelList();

	public Collection<IExtensionDefinition> getExtensionList(String model);

	public String getEvent(String name);

	public String getValidateBean();

	/**
	 * 返回一个布尔值，该值指示扩展点是否是逻辑扩展点。 只有配置文件中声明了扩展点才是传统意义上的扩展点， 而另外一些扩展点只是被预留， 用于程序支持可配置的功能点。
	 */
	public boolean isVirtual();

	public IExtensionRuleDefinition[] getExtensionRuleElements();

}

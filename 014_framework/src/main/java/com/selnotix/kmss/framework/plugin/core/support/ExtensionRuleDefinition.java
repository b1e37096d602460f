/*
 * Represents one rule item of an extension point. It only passes the point id to the base element
 * and adds a toString naming the item; ExtensionPoint indexes these items by their name attribute.
 */
package com.selnotix.kmss.framework.plugin.core.support;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionRuleDefinition;

/**
 * 扩展点规则：&lt;extension-point&gt;下的一个item，其param声明各参数的类型、必填、缺省值
 */
public class ExtensionRuleDefinition extends AbstractExtensionElement implements IExtensionRuleDefinition {

	public ExtensionRuleDefinition(String extensionPointId) {
		super(extensionPointId);
	}

	@Override
	public String toString() {
		return "rule item [" + getAttribute("name") + "] of point [" + getExtensionPointId() + "]";
	}

}

package com.selnotix.kmss.framework.plugin.core.config;

/**
 * 扩展点规则元素，用于声明扩展点校验规则
 */
public interface IExtensionRuleDefinition extends IExtensionElement {

}

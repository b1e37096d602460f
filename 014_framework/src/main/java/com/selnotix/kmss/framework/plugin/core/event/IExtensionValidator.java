package com.selnotix.kmss.framework.plugin.core.event;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionRuleDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionValidatorInfo;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentBean;

import java.util.Map;

/**
 * 描述：可验证扩展
 */
public interface IExtensionValidator extends IEvent {
	/**
	 * 可验证扩展是否有效，如，where="!profile ref" 扩展则无效
	 * 
	 */
	public boolean validate(IExtensionRuleDefinition ruleDefinition,
			IExtensionDefinition extensionDefinition,
			Map<String, IDependentBean> beanMap, IExtensionValidatorInfo info);

	/**
	 * 获取扩展元素的关键字，如where
	 * 
	 */
	public String getKeyword(IExtensionElement extensionElement);

}

/*
 * Contract for validators of one parameter kind. supports says whether a validator handles a kind
 * string, and validate checks a value against a rule element and records problems in the result
 * object. The constants name the rule attributes that implementations read, such as name,
 * required, basedOn, restriction and pattern.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionValidatorInfo;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentBean;

import java.util.Map;

public interface IKindValidator {
	
	public static final String PARAM_NAME_ATTRIBUTE = "name";

	public static final String PARAM_REQUIRED_ATTRIBUTE = "required";

	public static final String PARAM_BASEDON_ATTRIBUTE = "basedOn";

	public static final String PARAM_RESTRICTION_ATTRIBUTE = "restriction";

	public static final String PARAM_PATTERN_ATTRIBUTE = "pattern";
	
	boolean supports(String kind);
	
	/**
	 * 验证值的合法性
	 * @param rule 规则(一个IExtensionDefinition)
	 * @param extension 扩展点定义(一个IExtension或者一个配置的定义)
	 * @param valueString 规则约束ID(唯一ID)
	 * @param dependentBeanMap 校验所依赖的上下文
	 * @param result 验证结果信息
	 * @return 验证结果
	 */
	boolean validate(IConfigurationElement rule,
			IConfigurationElement extension, 
			String valueString, 
			Map<String, IDependentBean> dependentBeanMap,
			IExtensionValidatorInfo result) throws Exception;
}

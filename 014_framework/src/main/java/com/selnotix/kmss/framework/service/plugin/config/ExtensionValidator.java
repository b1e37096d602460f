/*
 * Checks an extension definition against its rule definition, one param rule at a time, and stops
 * at the first failure. Each rule parameter is matched to the extension child of the same name. A
 * match goes to the first registered kind validator that supports the rule's kind. A missing
 * parameter is either reported as required or validated with a null extension so that its default
 * can be checked. Errors are written to the IExtensionValidatorInfo passed in.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionRuleDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionValidatorInfo;
import com.selnotix.kmss.framework.plugin.core.event.IExtensionValidator;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 为扩展表达的参数进行验证，
 * 聚合了所有参数类型的验证实现
 * 
 */
public class ExtensionValidator implements IExtensionValidator {

    private static final String ITEM_NAME_ATTRIBUTE = "name";
    
    private static final String PARAM_ELEMENT = "param";
    
    /**
     * 表示扩展参数名称的配置
     */
    private static final String PARAM_NAME_ATTRIBUTE = "name";

    /**
     * 表示扩展参数是否必填的配置
     */
    private static final String PARAM_REQUIRED_ATTRIBUTE = "required";

    /**
     * 表示扩展参数类型的配置
     */
    private static final String PARAM_KIND_ATTRIBUTE = "kind";

    /**
     * Order matters: validateParam uses the first validator whose supports accepts the kind, so an
     * earlier validator shadows any later one for the same kind.
     */
    private static final List<IKindValidator> validatorList = new ArrayList<>();

    static {
        validatorList.add(new ValidatorString());
        validatorList.add(new ValidatorInt());
        validatorList.add(new ValidatorBoolean());
        validatorList.add(new ValidatorBean());
        validatorList.add(new ValidatorSpring());
        validatorList.add(new ValidatorFilePath());
        validatorList.add(new ValidatorUnid());
        validatorList.add(new ValidatorJavaOrSpring());
    }

    public boolean validate(IExtensionRuleDefinition ruleDefinition,
            IExtensionDefinition definition,
            Map<String, IDependentBean> dependentBeanMap,
            IExtensionValidatorInfo info) {
        // Only children named param are rules, and the loop returns false at the first failing
        // one, so later parameters go unchecked in that run.
        for (IConfigurationElement rule : ruleDefinition.getChildren()) {
            if (PARAM_ELEMENT.equals(rule.getName())) {
                if (!validateExtension(definition, rule, dependentBeanMap,
                        info)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 验证扩展的参数
     * 
     * @param definition
     * @param rule
     * @param dependentBeanMap
     * @param info
     * @return
     */
    private boolean validateExtension(IExtensionDefinition definition,
            IConfigurationElement rule,
            Map<String, IDependentBean> dependentBeanMap,
            IExtensionValidatorInfo info) {
        String paramKey = rule.getAttribute(PARAM_NAME_ATTRIBUTE);
        // The first extension child whose name equals the rule's name is validated; any further
        // child with that name is ignored.
        for (IConfigurationElement extension : definition.getChildren()) {
            if (paramKey.equals(extension.getAttribute(ITEM_NAME_ATTRIBUTE))) {
                return validateParam(rule, extension, definition.getModel(),
                        dependentBeanMap, info);
            }
        }
        return validateNoParamInExtension(rule, definition, dependentBeanMap,
                info);
    }

    /**
     * 验证参数是否正确
     * 
     * @param rule
     * @param extension
     * @param dependentBeanMap
     * @param info
     * @return
     */
    private boolean validateParam(IConfigurationElement rule,
            IConfigurationElement extension, String model,
            Map<String, IDependentBean> dependentBeanMap,
            IExtensionValidatorInfo info) {
        // A rule without a kind attribute is treated as string.
        String kind = getKind(rule);
        boolean result;
        try {
            for (IKindValidator validator : validatorList) {
                if (validator.supports(kind)) {
                    result = validator.validate(rule, extension, model,
                            dependentBeanMap, info);
                    return result;
                }
            }
        } catch (Exception ex) {
            // 校验过程出现异常视为校验失败
            return false;
        }
        // A kind that no registered validator supports passes without any check.
        return true;
    }

    /**
     * 验证规则配置有为必填项而用户没有配置的情况，这种情况额外处理
     * 
     * @param rule
     * @param definition
     * @return
     */
    private boolean validateNoParamInExtension(IConfigurationElement rule,
            IExtensionDefinition definition,
            Map<String, IDependentBean> dependentBeanMap,
            IExtensionValidatorInfo info) {
        // Only the exact string true marks a parameter as required; the error is attached to the
        // whole definition because no parameter element exists.
        if ("true".equals(rule.getAttribute(PARAM_REQUIRED_ATTRIBUTE))) {
            StringBuffer buff = new StringBuffer();
            buff.append("参数").append(rule.getAttribute(PARAM_NAME_ATTRIBUTE));
            buff.append("是必填项，而相应的扩展没有设置");
            info.setValidateError(definition, buff.toString());
            return false;
        } else {
            // Passing null lets validators built on AbstractKindValidator either accept at once or
            // check the rule's default for this model.
            return validateParam(rule, null, definition.getModel(),
                    dependentBeanMap, info);
        }
    }

    /**
     * 获取参数类型
     * 
     * @param rule
     * @return
     */
    private String getKind(IConfigurationElement rule) {
        String kind = rule.getAttribute(PARAM_KIND_ATTRIBUTE);
        return kind == null ? "string" : kind;
    }

    /**
     * The extension's name attribute serves as its keyword.
     */
    public String getKeyword(IExtensionElement extensionElement) {
        return extensionElement.getAttribute(ITEM_NAME_ATTRIBUTE);
    }

}

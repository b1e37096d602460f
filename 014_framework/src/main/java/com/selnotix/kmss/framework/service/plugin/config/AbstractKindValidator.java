/*
 * Template base for per-kind parameter validators. The final validate method decides whether there
 * is anything to check, builds a ValidateContext and hands it to the subclass's doValidate. At
 * construction the context settles which element is checked: the extension's own parameter when
 * present, otherwise the rule's default. It also holds the matching value string and error prefix.
 * Subclasses read values through getValues and report problems through setValidateValueError,
 * which prefixes the message and writes it to the shared IExtensionValidatorInfo. The helper
 * methods climb from a configuration element up to its owning extension or rule definition.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.plugin.core.config.IAttributeElement;
import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionRuleDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionValidatorInfo;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentBean;
import com.selnotix.kmss.framework.service.plugin.util.ConfigUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

/**
 * 类型校验器的抽象类：封装校验上下文的构建
 * <pre>
 * 	1、子类实现doValidate方法
 * 	2、validate方法标记为final
 * 	3、若没有报错信息，需自己补充
 * </pre>
 */
public abstract class AbstractKindValidator implements IKindValidator {
    
    @Override
    public final boolean validate(IConfigurationElement rule,
            IConfigurationElement extension, String model, 
            Map<String, IDependentBean> dependentBeanMap, IExtensionValidatorInfo info) throws Exception {
        // Returns true without calling doValidate when the extension omits the parameter and the
        // rule gives no default, since there is then no value to check.
        if (extension == null && rule.getAttribute("default") == null) {
            return true;
        }
        // A new context is built for each call, so doValidate never sees state left from another
        // parameter.
        ValidateContext context = new ValidateContext(rule, extension, 
                                                      model, dependentBeanMap, info);
        
        return doValidate(context);
    }
    
    /**
     * 对规则配置和实际扩展配置中设定的值进行校验，（若没有报错信息，需自己补充）
     * 
     * @param context
     * @return
     * @throws Exception
     */
    protected abstract boolean doValidate(ValidateContext context) throws Exception;
    
    /**
     * 获取参数名称的信息
     * @param element
     * @return
     */
    protected String getParamNameInfo(IAttributeElement element) {
        // Builds the common prefix 参数 followed by the name attribute; for example, name timeout
        // gives 参数timeout.
        StringBuffer buff = new StringBuffer();
        buff.append("参数").append(element.getAttribute("name"));
        return buff.toString();
    }
    
    /**
     * 获取extensionElement对象
     * @param extension
     * @return
     */
    protected IExtensionElement getExtensionElement(Object extension) {
        // Rule definitions and extension definitions are returned as they are. A plain
        // configuration element is replaced by its parent and tried again, so nested elements
        // climb until one of the two is reached. Anything else, including null, gives null.
        if (extension instanceof IExtensionRuleDefinition) {
            return (IExtensionRuleDefinition)extension;
        } else if (extension instanceof IConfigurationElement) {
            return getExtensionElement(((IConfigurationElement)extension).getParent());
        } else if (extension instanceof IExtensionDefinition) {
            return (IExtensionDefinition)extension;
        }
        return null;    
    }
    
    /**
     * 获取IExtensionDefinition对象
     * @param extension
     * @return
     */
    protected IExtensionDefinition getExtensionDefinition(Object extension) {
        // Narrows getExtensionElement to extension definitions only; an element that climbs to a
        // rule definition yields null.
        IExtensionElement extElement = getExtensionElement(extension);
        if (extElement instanceof IExtensionDefinition) {
            return (IExtensionDefinition)extElement;
        }
        return null;
    }
    
    /**
     * 验证的上下文
     */
    protected class ValidateContext {
        
        /**
         * 此参数是规则参数的配置
         * 注意：此参数应该为只读，不应该做编辑，对多个校验器共享
         */
        private final IConfigurationElement rule;
        /**
         * 此参数的实际扩展
         * 注意：此参数应该为只读，不应该做编辑，对多个校验器共享
         */
        private final IConfigurationElement extension;
        
        /**
         * dependentBeanMap
         * 注意：此参数应该为只读，不应该做编辑，对多个校验器共享
         */
        private final Map<String, IDependentBean> dependentBeanMap;
        
        /**
         * 此参数是本次校验的总状态记录器
         * 注意：此参数应该为只读，不应该做编辑，对多个校验器共享
         */
        private final IExtensionValidatorInfo info;
        
        /**
         * 参数配置中设定的值
         */
        private String values;
        
        /**
         * 实际校验的配置元素
         */
        private IConfigurationElement validateElement;
        
        /**
         * 报错信息的前缀
         */
        private String errorPrefix;
        
        /**
         * The shared references are stored as given; the model is used only to resolve the rule's
         * default.
         */
        public ValidateContext(IConfigurationElement rule,
                IConfigurationElement extension, String model, 
                Map<String, IDependentBean> dependentBeanMap, IExtensionValidatorInfo info) {
            super();
            this.rule = rule;
            this.extension = extension;
            this.dependentBeanMap = dependentBeanMap;
            this.info = info;
            initRuleOrExtendInfo(model);
        }
        
        /**
         * Without an extension, the rule itself is validated and its default for the model becomes
         * the value; the prefix gains 的缺省值 so that errors point at the default, for example
         * 参数timeout的缺省值.
         */
        private void initRuleOrExtendInfo(String model) {
            if (extension == null) {
                this.validateElement = rule;
                this.errorPrefix = getParamNameInfo(rule) + "的缺省值";
                this.values = ConfigUtil.getDefaultValue(rule, model);
            } else {
                this.validateElement = extension;
                this.errorPrefix = getParamNameInfo(extension);
                // The extension's value attribute goes through ConfigUtil.getValue, the same step
                // Plugin.getParamValueString applies at runtime.
                this.values = ConfigUtil.getValue(extension.getAttribute("value"));
            }
        }
        
        /**
         * 获取以分号(";")分割的多值
         * 
         * @return String
         */
        public String getValueString() {
            return this.values;
        }
        
        /**
         * 以分号(";")分割的多值获取并拆分成数组
         * 
         * @return String[]
         */
        public String[] getValues() {
            // An empty value string gives an empty array, so subclasses loop zero times instead of
            // checking one blank piece.
            if (StringUtil.isNull(this.values)) {
                return new String[0];
            }
            // Uses the same splitting as Plugin.getParamValues: "x; y" gives x and y.
            return this.values.split("\\s*[;]\\s*");
        }
        
        /**
         * 记录一个异常信息(同时在前缀信息上追加一段提示信息)
         * 
         * @param msg 异常的具体信息
         */
        public void setValidateValueError(String msg) {
            // Records the error against the element chosen at construction, with no value in
            // parentheses.
            setValidateValueError(null, msg, null);
        }
        
        /**
         * 以value为提示，记录一个异常信息(同时在前缀信息上追加一段提示信息)
         * 
         * @param value 配置值
         * @param msg   异常提示的具体内容
         */
        public void setValidateValueError(String value, String msg) {
            setValidateValueError(value, msg, null);
        }
        
        /**
         * 以value为提示，记录一个异常信息(同时在前缀信息上追加一段提示信息)
         * 
         * @param value 配置值
         * @param msg   异常提示的具体内容
         * @param ex	异常的具体对象
         */
        public void setValidateValueError(String value, String msg, Exception ex) {
            // An empty message records nothing, so callers must pass text for any error to be
            // logged.
            if (StringUtil.isNotNull(msg)) {
                StringBuffer buff = new StringBuffer(this.errorPrefix);
                if (StringUtil.isNotNull(value)) {
                    // With value abc and message text M the result is the prefix, then (abc), then
                    // M, for example 参数timeout(abc)M.
                    buff.append("(").append(value).append(")");
                }
                buff.append(msg);
                // Errors are attached to validateElement, so a bad default is reported on the rule
                // and a bad setting on the extension parameter.
                setValidateError(this.validateElement, buff.toString(), ex);
            }
        }
        
        /**
         * 在当前上下文中，设置对parameter字段的某些报错
         * 
         * @param parameter 某个元素的配置
         * @param msg		异常具体的提示信息
         */
        public void setValidateError(IConfigurationElement parameter, String msg) {
        	setValidateError(parameter, msg, null);
        }
        
        /**
         * 在当前上下文中，设置对parameter字段的某些报错
         * 
         * @param parameter 某个元素的配置
         * @param msg		异常具体的提示信息
         * @param ex        异常的具体对象
         */
        public void setValidateError(IConfigurationElement parameter, String msg, Exception ex) {
            // Every error goes to the one info object shared by all validators in this run.
            info.setValidateError(parameter, msg, ex);
        }
        
        /**
         * 获取规则配置的实际值
         * 
         * @return IConfigurationElement
         */
        public IConfigurationElement getRule() {
            return this.rule;
        }
        
        /**
         * 获取扩展点实际配置的值
         * 
         * @return IConfigurationElement
         */
        public IConfigurationElement getExtension() {
            return this.extension;
        }
        
        /**
         * 获取当前上下文记录器对象
         * 
         * @return IExtensionValidatorInfo
         */
        public IExtensionValidatorInfo getInfo() {
            return this.info;
        }
        
        /**
         * 获取DependentBean的映射
         * 
         * @return
         */
        public Map<String, IDependentBean> getDependentBeanMap() {
            return this.dependentBeanMap;
        }
    }

}

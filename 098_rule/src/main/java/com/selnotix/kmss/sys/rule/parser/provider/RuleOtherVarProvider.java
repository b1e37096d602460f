/*
 * Resolves rule variables that are not model fields. The name is split at its last dot into a
 * prefix and a short name. A getter registered for that prefix under the varType extension point
 * is tried first, and if it yields null the variable extension point is scanned for an entry whose
 * varType equals the prefix. Context data that is not a model resolves to null.
 */
package com.selnotix.kmss.sys.rule.parser.provider;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.rule.parser.context.IRuleContext;
import com.selnotix.kmss.sys.rule.parser.provider.getter.IRuleOtherVarValueGetter;
import com.selnotix.kmss.util.StringUtil;

/**
 * 变量提供者，提供规则使用的非模型字段变量的值<br>
 * 按变量名最后一个"."之前的前缀，查找扩展点中注册的取值类来获取值<br>
 * 注意：需要使用前缀进行区分！
 * 
 */
public class RuleOtherVarProvider implements IForumlaVarProvider {

	/**
	 * 本次规则调用的上下文环境
	 */
	private IRuleContext ruleContext;
	
	
	public RuleOtherVarProvider(IRuleContext ruleContext) {
		this.ruleContext = ruleContext;
	}

	@Override
	public Object getValue(Object contextData, String varName) throws Exception, VarNotFoundException {
		Object value = null;
		IBaseModel model = null;
		if(contextData instanceof IBaseModel) {
			model = (IBaseModel)contextData;
		}
		if(model != null) {
			// The name must contain a dot: for "a.b.c" the key is "a.b" and the getter receives
			// "c"; without a dot, substring(0, -1) throws.
			int index = varName.lastIndexOf(".");
			String key = varName.substring(0, index);
			varName = varName.substring(index+1);
			
			IExtension[] varTypeExtensions = Plugin.getExtensionPoint("com.selnotix.kmss.sys.rule.varType").getExtensions();
			IExtension varTypeExtension = Plugin.getExtension(varTypeExtensions, "key", key);
			if (varTypeExtension != null) {
				IRuleOtherVarValueGetter iRuleOtherVarValueGetter = (IRuleOtherVarValueGetter)Plugin.getParamValue(varTypeExtension, "className");
				if (iRuleOtherVarValueGetter != null) {
					value = iRuleOtherVarValueGetter.getValue(ruleContext, contextData, varName);
				}
			}
			
			if (value == null) {
				IExtension[] varExtensions = Plugin.getExtensionPoint("com.selnotix.kmss.sys.rule.variable").getExtensions();
				// Stops at the first matching entry whose getter class resolves, even if that
				// getter returns null.
				for(int i=0; i< varExtensions.length; i++) {
					IExtension varExtension = varExtensions[i];
					String varType = Plugin.getParamValueString(varExtension, "varType");
					if (StringUtil.isNotNull(varType) && varType.equals(key)) {
						IRuleOtherVarValueGetter iRuleOtherVarValueGetter = (IRuleOtherVarValueGetter)Plugin.getParamValue(varExtension, "className");
						if (iRuleOtherVarValueGetter != null) {
							value = iRuleOtherVarValueGetter.getValue(ruleContext, contextData, varName);
							break;
						}							
					}
				}
			}
		}
		return value;
	}
}

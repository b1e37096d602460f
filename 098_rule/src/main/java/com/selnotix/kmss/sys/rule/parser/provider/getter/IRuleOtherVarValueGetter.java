package com.selnotix.kmss.sys.rule.parser.provider.getter;

import com.selnotix.kmss.sys.rule.parser.context.IRuleContext;

/**
 * Resolves one variable for a prefix; varName arrives with the prefix already removed.
 */
public interface IRuleOtherVarValueGetter {
	
	/**
	 * 获取此前缀下变量的值
	 * 
	 * @param ruleContext
	 * @param ruleBaseData
	 * @param varName
	 * @return
	 */
	public Object getValue(IRuleContext ruleContext, Object ruleBaseData, String varName);
}

/*
 * Factory entry point: each getInstance call returns a new stateless caller, and each
 * createRuleProvider call returns a new provider bound to the given main model.
 */
package com.selnotix.kmss.sys.rule.parser.provider;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 每次调用getInstance都会生成一个新的实例，实例本身不保存状态，
 * 需要通过传递主体模型来创建规则提供者。
 * 
 */
public class RuleEngineCaller {
	
	private RuleEngineCaller(){
	}

	/**
	 * 生成一个全新的实例
	 * @return
	 */
	public static RuleEngineCaller getInstance(){
		return new RuleEngineCaller();
	}
	
	/**
	 * 根据当前模型参数，生成一个执行器引擎
	 * 
	 * @param mainModel 主业务模型对象
	 * @return
	 */
	public RuleEngineRuleProvider createRuleProvider(IBaseModel mainModel){
		return new RuleEngineRuleProvider(mainModel);
	}
}

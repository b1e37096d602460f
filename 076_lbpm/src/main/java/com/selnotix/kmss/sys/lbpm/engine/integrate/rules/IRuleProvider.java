package com.selnotix.kmss.sys.lbpm.engine.integrate.rules;

/**
 * Runs rule scripts; parsers are registered per process id first.
 */
public interface IRuleProvider {

	public String getCurrentProcessId();

	/**
	 * 增加待执行的规则解析器
	 * 
	 * @param pid
	 */
	public void addRuleParser(String pid);

	/**
	 * 执行Rule脚本并返回结果
	 * 
	 * @param fact
	 * @return 执行结果
	 */
	public Object executeRules(RuleFact fact);

}

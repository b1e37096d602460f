/*
 * Join kind "formula": the join completes only when the join node's formula script, run by the
 * rule provider against the main model, returns Boolean true. The provider is given the
 * LbpmFunction and JoinFunction parsers, so the script can call the branch helpers, which read the
 * finder from JoinFunction's thread-local.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * 基于决策条件流程归并策略
 */
public class DecisionConditionStrategy implements JoinStrategy {

	@Override
	public boolean isComplete(JoinFinder finder) {
		TaskExecutionContext context = finder.getContext();
		// The cast requires this strategy to run only at a JoinNode; any other node definition
		// type throws ClassCastException.
		JoinNode current = (JoinNode) context.getNodeDefinition();
		IRuleProvider ruleProvider = this.getRuleProvider(context);
		// 设定需要执行的业务规则(根据业务规则是否可以到达)
		RuleFact fact = new RuleFact(context.getMainModel());
		fact.setScript(current.getFormulaJoinTypeValue());
		fact.setReturnType("Boolean");
		// 执行规则(仅当结果为true时认为成功)
		Object result = ruleProvider.executeRules(fact);
		// A non-Boolean result, a null or false all leave the join open.
		if (result instanceof Boolean && ((Boolean) result).booleanValue()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取业务规则提供者
	 */
	private IRuleProvider getRuleProvider(TaskExecutionContext context) {
		ProcessServiceManager processService = context.getServiceManager();
		IRuleProvider ruleProvider = processService.getRuleService().getRuleProvider(context.getExecuteParameters());
		// Both parsers are registered by class name on the provider each time isComplete runs.
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		ruleProvider.addRuleParser(JoinFunction.class.getName());
		return ruleProvider;
	}

	@Override
	public boolean supports(String kind) {
		return "formula".equals(kind);
	}

}

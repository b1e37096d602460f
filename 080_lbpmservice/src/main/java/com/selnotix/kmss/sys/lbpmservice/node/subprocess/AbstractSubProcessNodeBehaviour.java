/*
 * Shared helpers for automatic subprocess node behaviours: building a rule provider from the
 * execution context, wrapping the main model as a rule fact, and turning an organisation element
 * into a person.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess;

import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;
import com.selnotix.kmss.sys.lbpmservice.formula.LbpmSubProcessFunction;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

public abstract class AbstractSubProcessNodeBehaviour extends AbstractAutoNodeBehaviour {
	protected IRuleProvider getRuleProvider(
			TaskExecutionContext context) {
		IRuleProvider ruleProvider = context.getServiceManager()
				.getRuleService()
				.getRuleProvider(
				context.getExecuteParameters());
		// Both parsers are added on every call, so expressions evaluated by the returned provider
		// can use functions from both LbpmFunction and LbpmSubProcessFunction.
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		ruleProvider.addRuleParser(LbpmSubProcessFunction.class.getName());
		return ruleProvider;
	}

	protected RuleFact getRuleFact(
			TaskExecutionContext context) {
		return new RuleFact(context.getMainModel());
	}

	protected SysOrgPerson format(TaskExecutionContext context, SysOrgElement group) throws Exception {
		// A person is returned as is; any other element goes through the org parse service, and
		// its result is cast to SysOrgPerson, so a non-null result of another type throws
		// ClassCastException.
		if (group instanceof SysOrgPerson)
			return (SysOrgPerson) group;
		return (SysOrgPerson) context.getServiceManager()
				.getOrgParseService().format(group);
	}
}

/*
 * Factory contract supplied by plugin extensions to create a rule provider per workflow
 * environment.
 */
package com.selnotix.kmss.sys.lbpmext.rules;

import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.Environment;

public interface RuleProviderAdapter {
	IRuleProvider createRuleProvider(Environment environment);
}

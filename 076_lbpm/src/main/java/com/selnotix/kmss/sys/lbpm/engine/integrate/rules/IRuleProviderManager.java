/*
 * Resolves which rule provider serves a given engine environment.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.rules;

import com.selnotix.kmss.sys.lbpm.engine.manager.Environment;

public interface IRuleProviderManager {

	public IRuleProvider getRuleProvider(Environment env);
}

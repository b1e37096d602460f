/*
 * Strategy contract: given a task execution context and a list of authorization records, it
 * returns the chosen candidate and reports its own priority and type code.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.interfaces;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;

import java.util.List;

public interface AuthorizePlot {
	
	AuthorizeCandidate doAuthorize(TaskExecutionContext aec, List<LbpmAuthorize> candidates) throws Exception;
	
	int getPriority();

	int getAuthorizeType();
	
}

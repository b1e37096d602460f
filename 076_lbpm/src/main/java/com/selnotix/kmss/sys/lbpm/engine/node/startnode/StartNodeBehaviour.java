/*
 * Automatic behaviour for the start node: execute is empty, so running it does no work of its own.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.startnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;

public class StartNodeBehaviour extends AbstractAutoNodeBehaviour {
	
	@Override
	public void execute(TaskExecutionContext context) throws Exception {
	}
}

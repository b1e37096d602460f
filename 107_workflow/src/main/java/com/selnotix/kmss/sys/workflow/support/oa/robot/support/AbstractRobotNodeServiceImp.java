/*
 * Base for robot node services that gives subclasses the running node's configuration text and a
 * result that continues along the default transition. getConfigContent reads the task context that
 * RobotNodeServiceAdapterImp.execute stores in contexts, so it works only during that call.
 * Neither helper uses its context or node argument.
 */
package com.selnotix.kmss.sys.workflow.support.oa.robot.support;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.RobotNode;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces.RobotNodeServiceAdapter;
import com.selnotix.kmss.sys.workflow.engine.INodeServiceActionResult;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;
import com.selnotix.kmss.sys.workflow.support.oa.robot.interfaces.ISysWfRobotNodeService;

public abstract class AbstractRobotNodeServiceImp implements ISysWfRobotNodeService {

	protected String getConfigContent(WorkflowEngineContext context, SysWfNode node){
		TaskExecutionContext taskcontext = RobotNodeServiceAdapter.contexts
				.get();
		// The cast assumes the node definition is a RobotNode; any other type throws
		// ClassCastException.
		RobotNode robotnode = (RobotNode) taskcontext
				.getNodeDefinition();
		return robotnode.getContent();
	}
	
	protected INodeServiceActionResult getDefaultActionResult(WorkflowEngineContext context, SysWfNode node) {
		return new DefaultNodeServiceActionResultImp();
	}
}

/*
 * Leaves a group when its end node runs. It moves the execution along the group node's first
 * outgoing transition, removes the end node's instance, and then logs the group exit.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

public class GroupEndNodeBehaviour extends AbstractAutoNodeBehaviour {

	public void execute(TaskExecutionContext context) throws Exception {
		ExecutionWraper group = (ExecutionWraper)context.getExecution();
		GroupEndNode node = (GroupEndNode) context.getNodeDefinition();
		// Only the group node's first outgoing transition is used. If that list is empty, get(0)
		// throws.
		group.setTransition(new TransitionWraper(node.getGroupNode().getOutgoingTransitions().get(0)
				.getDestination(), null));
		group.performAtomicOperation("TransitionStartTask");
		// The end node instance is taken out of the process instance's node list and deleted, so
		// it does not outlive the group's exit.
		context.getProcessInstance().getFdNodes().remove(context.getNodeInstance());
		context.getAccessManager().delete(context.getNodeInstance());
		context.waitForSignal();

		node.getGroupNode().addOutLog(context);
	}
}

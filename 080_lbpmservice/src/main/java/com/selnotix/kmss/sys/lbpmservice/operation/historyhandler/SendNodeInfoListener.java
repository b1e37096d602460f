/*
 * When a task ends on a send node whose definition allows opinions, this listener stores that node
 * instance's id as a process-instance parameter under a fixed key. Later steps can then look up
 * which send-node instance the opinion came from.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpmservice.node.sendnode.SendNode;

public class SendNodeInfoListener implements IEventListener {

	final static String NODE_OPINION = "Send_Node_FdId";

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		NodeDefinition node = execution.getNodeDefinition();
		// Both checks must hold; any other event or node type leaves the process parameters
		// untouched.
		if (execution.getEvent() instanceof EndedTaskEvent
				&& node instanceof SendNode) {
			if (((SendNode) node).isCanAddOpinion()) {
				execution.getExecuteParameters().getProcessParameters()
						.addInstanceParamValue(
								execution.getProcessInstance(),
								NODE_OPINION,
								execution.getNodeInstance().getFdId());
			}
		}
	}
}

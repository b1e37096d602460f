/*
 * Collects the JSON parameters for an operation on the current task's node. The node's definition
 * is found in the process definition by the task's activity id. If there is none, or it is not a
 * manual node, the params stay empty. Otherwise manual branch parameters are added, and
 * modify-handler parameters are added too when the definition is an AbstractManualNode, both into
 * the same object.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.operation.AbstractPassOperationAccessor;

import net.sf.json.JSONObject;

public class HandlerSignOperationAccessor extends AbstractPassOperationAccessor {

	@Override
	public JSONObject getParams(OperationParamContext context) {
		JSONObject params = new JSONObject();
		//当前节点id
		String nodeId = context.getTask().getFdNode().getFdActivityId();
		//流程定义
		ProcessDefinition processDefinition = context.getProcessInstanceInfo().getProcessDefinitionInfo().getDefinition();
		//当前节点定义
		NodeDefinition currNodeDefinition = processDefinition.findActivity(nodeId);
		if (currNodeDefinition == null || !(currNodeDefinition instanceof ManualNodeDefinition)) {
			// An empty object rather than null comes back, so callers on this path still get a
			// JSONObject.
			return params;
		}
		addManualBranchNodeParam((ManualNodeDefinition) currNodeDefinition, context, params);
		if (currNodeDefinition instanceof AbstractManualNode) {
			addModifyHandlerNodeParam((AbstractManualNode) currNodeDefinition, context, params);
		}
		return params;
	}
}

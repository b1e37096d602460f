/*
 * Builds the parameter JSON for the handler give-up operation from the current task's node
 * definition, which is looked up by activity id in the process definition.
 */
package com.selnotix.kmss.sys.lbpmservice.node.checknode.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.operation.AbstractPassOperationAccessor;

import net.sf.json.JSONObject;

public class LbpmHandlerGiveUpOperationAccessor extends AbstractPassOperationAccessor {

	@Override
	public JSONObject getParams(OperationParamContext context) {
		JSONObject params = new JSONObject();
		String nodeId = context.getTask().getFdNode().getFdActivityId();
		ProcessDefinition processDefinition = context.getProcessInstanceInfo().getProcessDefinitionInfo()
				.getDefinition();
		NodeDefinition currNodeDefinition = processDefinition.findActivity(nodeId);
		// A missing or non-manual node gets an empty object, so callers always receive a JSON
		// object. Branch parameters are added for any manual node.
		if(currNodeDefinition==null || !(currNodeDefinition instanceof ManualNodeDefinition)){
			return params;
		}
		addManualBranchNodeParam((ManualNodeDefinition) currNodeDefinition, context, params);

		// Handler-modification parameters are added only when the node is also an
		// AbstractManualNode; other manual nodes get the branch parameters alone.
		if(currNodeDefinition instanceof AbstractManualNode){
			addModifyHandlerNodeParam((AbstractManualNode) currNodeDefinition, context, params);
		}
		return params;
	}
}

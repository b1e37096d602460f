/*
 * Builds the JSON parameters offered to the drafter when submitting from the current manual node.
 * getParams looks up the task's node in the process definition and returns an empty object if it
 * is not a manual node definition. Otherwise it adds, in order: manual-branch choices,
 * handler-modification options for AbstractManualNode nodes, the user's identity list and the
 * branch nodes the drafter must decide. The helpers share nothing but the params object they write
 * into, and each adds its key only when it has data.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode.ManualBranchNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.operation.AbstractPassOperationAccessor;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.UserUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DrafterSubmitAccessor extends AbstractPassOperationAccessor {

	/**
	 * JSON keys under which the identity list and the drafter-decided branch nodes are written
	 * into the returned params.
	 */
	static final String IDENTITY_LIST = "identityList";
	static final String MANUAL_BRANCH_NODE_LIST_BY_DRAFTER = "manualBranchNodeListByDrafter";
	
	@Override
	public JSONObject getParams(OperationParamContext context) {
		JSONObject params = new JSONObject();
		// 增加手工分支节点参数
		String nodeId = context.getTask().getFdNode().getFdActivityId();
		ProcessDefinition processDefinition = context.getProcessInstanceInfo()
				.getProcessDefinitionInfo().getDefinition();
		NodeDefinition currNodeDefinition = processDefinition
				.findActivity(nodeId);
		// Non-manual nodes, or ids missing from the definition, get an empty object with none of
		// the keys below.
		if (currNodeDefinition == null
				|| !(currNodeDefinition instanceof ManualNodeDefinition)) {
			return params;
		}

		addManualBranchNodeParam((ManualNodeDefinition) currNodeDefinition,
				context, params);

		if (currNodeDefinition instanceof AbstractManualNode) {
			addModifyHandlerNodeParam((AbstractManualNode) currNodeDefinition,
					context, params);
		}
		addIdentityParam(params);
		addDraftManualBranchNodeParam(context, params);
		return params;
	}

	private void addIdentityParam(JSONObject params) {
		SysOrgPerson user = UserUtil.getUser();
		// A user with no posts gets no identity list; otherwise the user comes first, then each
		// post in order, e.g. two posts give three entries.
		if (user.getFdPosts().isEmpty()) {
			return;
		}
		JSONArray array = new JSONArray();
		array.add(getOrgElementJson(user, processServiceManager));
		for (int i = 0; i < user.getFdPosts().size(); i++) {
			SysOrgElement org = (SysOrgElement) user.getFdPosts().get(i);
			array.add(getOrgElementJson(org, processServiceManager));
		}
		params.accumulate(IDENTITY_LIST, array);
	}
	
	private void addDraftManualBranchNodeParam(OperationParamContext context, JSONObject params) {
      JSONArray array = new JSONArray();
	  // Scans every node of the whole process definition, not only the current node, so any branch
	  // node marked for draft-time decision is listed.
	  for(NodeDefinition nodeDefinition : context.getProcessDefinition().getNodes()) {
		  if(nodeDefinition instanceof ManualBranchNode) {
			  ManualBranchNode manualBranchNode = (ManualBranchNode)nodeDefinition;
			  if(manualBranchNode.isDecidedBranchOnDraft()) {
				  JSONObject obj = getNodeDefinitionJson(manualBranchNode);
				  JSONArray branchs = new JSONArray();
				  for(LineTransition lineTransition : manualBranchNode.getOutgoingTransitions()){
					  NodeDefinition desc = lineTransition.getDestination();
					  // Transitions without a destination are left out, so a node's branchs array
					  // may be shorter than its outgoing transitions.
					  if(desc == null) {
						  continue;
					  }
					  branchs.add(getNodeDefinitionJson(desc));
				  }
				  obj.accumulate("branchs", branchs);
				  array.add(obj);
			  }
		  }
	  }
	  // The key is added only if at least one node qualified; otherwise the params carry no such
	  // key.
	  if(!array.isEmpty()) {
		  params.accumulate(MANUAL_BRANCH_NODE_LIST_BY_DRAFTER, array);
	  }
	}
}

package com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeDescType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpmservice.node.support.SkipIfEmptyHandlerEvent;
import com.selnotix.kmss.sys.lbpmservice.node.support.SkipIfHandlerRepeatEvent;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SkipApprovalForManualbranchListener implements IEventListener {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		EngineEvent event = execution.getEvent();

		if (event instanceof SkipIfEmptyHandlerEvent) {
			SkipIfEmptyHandlerEvent eventToUse = (SkipIfEmptyHandlerEvent) event;
			NodeDefinition manualBranch = findManualBranchOnOutgoingTransitions(execution);
			if (manualBranch != null) {		
				eventToUse.setSkip(getFutureFactId(execution, manualBranch) != null, 
						getReasonIfNoSkip(), getReasonParamsIfNoSkip(execution));
			}
		} else if (event instanceof SkipIfHandlerRepeatEvent) {
			SkipIfHandlerRepeatEvent eventToUse = (SkipIfHandlerRepeatEvent) event;
			if (!eventToUse.isLastHandler()) {
				return;
			}
			NodeDefinition manualBranch = findManualBranchOnOutgoingTransitions(execution);
			if (manualBranch != null) {		
				eventToUse.setSkip(getFutureFactId(execution, manualBranch) != null, 
						getReasonIfNoSkip(), getReasonParamsIfNoSkip(execution));
			}
		}
	}	
	
	private String getFutureFactId(EventExecutionContext execution, NodeDefinition manualBranch) {
		String futureFactId = (String) execution.getExecuteParameters().getTempParameters().get("futureNodeId");
		if (StringUtil.isNull(futureFactId)) {
			return getFutureFactIdFromDraftDecied(execution, manualBranch);
		}
		return futureFactId;
	}
	
	private String getFutureFactIdFromDraftDecied(EventExecutionContext execution, NodeDefinition manualBranch) {
		String futureFactIdFromDraftDecied  = execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(), "draftDecidedFactIds");
		if (StringUtil.isNotNull(futureFactIdFromDraftDecied)) {
			JSONArray futureFactIdFromDraftDeciedArray = JSONArray.fromObject(futureFactIdFromDraftDecied);
			if (futureFactIdFromDraftDeciedArray != null) {
				String branchNodeId = manualBranch.getId();
				for (int i = 0, len = futureFactIdFromDraftDeciedArray.size(); i < len; i++) {
					JSONObject json = (JSONObject) futureFactIdFromDraftDeciedArray.get(i);
					if(branchNodeId.equals(json.get("NodeName"))){
						return json.getString("NextRoute");
					}
				}
			}
		}
		if (manualBranch instanceof ManualBranchNode) {
			return ((ManualBranchNode)manualBranch).getDefaultBranch();
		}
		return null;
	}
	
	private NodeDefinition findManualBranchOnOutgoingTransitions(EventExecutionContext execution){
		String modelName = execution.getExecuteParameters().getModelName();
		
		NodeDefinition node = execution.getNodeDefinition();
		List<LineTransition> transitionList = node.getOutgoingTransitions();
		for (LineTransition transition : transitionList) {
			NodeDefinition dest = transition.getDestination();
			if(dest == null){
				continue;
			}
			if (isManualBranch(dest.getType(), modelName)) {
				return dest;
			}
		}
		return null;
	}
	
	private boolean isManualBranch(String type, String modelName) {
		NodeTypeManager manager = NodeTypeManager.getInstance();
		@SuppressWarnings("rawtypes")
		NodeType nodeType = manager.getType(type, modelName);
		NodeDescType descType = nodeType.getNodeDescType();
		INodeDesc nodeDesc = descType.getTaskDesc();
		if (!nodeDesc.isAutomaticRun() &&
				nodeDesc.isBranch() &&
				nodeDesc.isHandler()) {
			return true;
		}
		return false;
	}
		
	private String getReasonIfNoSkip() {
		return "sys-lbpmservice-node-manualbranchnode:lbpm.skipEvent.findManualBranchOnFollowingRoute";
	}
	
	private String[] getReasonParamsIfNoSkip(EventExecutionContext execution) {
		return new String[] { execution.getNodeDefinition().getId() + "." + execution.getNodeDefinition().getName() };
	}
}

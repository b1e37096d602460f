/*
 * Builds the operation buttons offered to drafters, history handlers and current handlers of a
 * workflow node. It matches the operations configured on the node against the operation plugins
 * that the node or workitem info supplies. When the node definition is an OperationContainer, its
 * operations definition is first resolved through its reference id, which is cached per instance,
 * and then filtered. Otherwise, and for the admin and branch-admin lists, the info's own list is
 * returned unchanged.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationContainer;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.WorkitemInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalLbpmProcessOperationInfo {
	/**
	 * Looked up from Spring when the object is built and used only to resolve referenced
	 * operations definitions.
	 */
	private ILbpmOperMainService lbpmOperMainService = (ILbpmOperMainService)SpringBeanUtil.getBean("lbpmOperMainService");
	/**
	 * Cache of resolved definitions keyed by reference id; it lasts as long as this object, so
	 * nodes sharing one reference hit the service once.
	 */
	private Map<String,Object> map = new HashMap<String, Object>();
	private OperationsDefinition getRefOperationsDefinition(OperationsDefinition operDef) {
		// With no reference id, the definition carries its own operations and is used as is.
		if (StringUtil.isNull(operDef.getRefId())) {
			return operDef;
		}
		OperationsDefinition refOper = (OperationsDefinition) map.get(operDef.getRefId());
		if(refOper != null){
			return refOper;
		}
		refOper = lbpmOperMainService.getRefOperationsDefinition(operDef);
		map.put(operDef.getRefId(), refOper);
		return refOper;
	}	
	
	/**
	 * The result follows the configured order, and each entry takes the configured name in place
	 * of the plugin's name. Configured types with no plugin are dropped, and a type matching two
	 * plugins yields two entries. Example: configured [B, A] with plugins [A, B, hidden C] gives
	 * B, A, then C.
	 */
	private List<OperationInfo> filterOperations(List<OperationDefinition> operations, List<OperationInfo> operationInfos) {
		List<OperationInfo> result = new ArrayList<OperationInfo>();
		for(OperationDefinition def : operations) {
			for(OperationInfo plugin : operationInfos) {
				if(def.getType().equals(plugin.getType())) {
					result.add(new OperationInfo(plugin.getType(), plugin.getHandlerType(), def.getName(), plugin.getReviewJs(), plugin.getMobileReviewJs()));

				}
			}
		}
		// 加上未显示的操作
		for(OperationInfo plugin : operationInfos) {
			// Hidden plugins are appended so they stay available even though no button is
			// configured, unless their type was already added.
			if(!plugin.isDisplay() && !isInFilterOperations(result, plugin.getType())){
				result.add(plugin);
			}
		}
		return result;
	}
	public List<OperationInfo> getDrafterOperationInfos(NodeInstanceInfo nodeInfo) {
		NodeDefinition nodeDefinition= nodeInfo.getNodeDefinitionInfo().getDefinition();
		if(nodeDefinition instanceof OperationContainer){
			OperationContainer operationContainer = (OperationContainer) nodeDefinition;
			OperationsDefinition operations = getRefOperationsDefinition(operationContainer.getOperationsDefinition());
			List<OperationInfo> filters = filterOperations(operations.getDrafterOperations(), nodeInfo.getDrafterOperationInfos());
			
			//起草节点始终有废弃按钮(当配置起草节点不显示任何操作按钮时, 废弃按钮也能显示)
			if(nodeInfo.getNodeInstance() != null && "draftNode".equals(nodeInfo.getNodeInstance().getFdActivityType())) {
				for(OperationInfo plugin : nodeInfo.getDrafterOperationInfos()) {
					// The membership check stops a second abandon entry, whether it came from the
					// configuration or from a repeated plugin.
					if("drafter_abandon".equals(plugin.getType()) && !isInFilterOperations(filters, "drafter_abandon"))
						filters.add(new OperationInfo(plugin.getType(), plugin.getHandlerType(), plugin.getName(), plugin.getReviewJs(), plugin.getMobileReviewJs()));
				}
			}
			
			return filters;
		}
		return nodeInfo.getDrafterOperationInfos();
	}
	
	/**
	 * Linear scan by type over the list; type must not be null.
	 */
	private boolean isInFilterOperations(List<OperationInfo> filters, String type) {
		for(OperationInfo plugin : filters) {
			if(type.equals(plugin.getType()))
				return true;
		}
		return false;
	}
	
	public List<OperationInfo> getAdminOperationInfos(NodeInstanceInfo nodeInfo) {
		return nodeInfo.getAdminOperationInfos();
	}

	public List<OperationInfo> getAdminNodeOperationInfos(NodeInstanceInfo nodeInfo) {
		return nodeInfo.getAdminNodeOperationInfos();
	}

	public List<OperationInfo> getHistoryhandlerOperationInfos(NodeInstanceInfo nodeInfo) {
		NodeDefinition nodeDefinition= nodeInfo.getNodeDefinitionInfo().getDefinition();
		if(nodeDefinition instanceof OperationContainer){
			OperationContainer operationContainer = (OperationContainer) nodeDefinition;
			OperationsDefinition operations = getRefOperationsDefinition(operationContainer.getOperationsDefinition());
			return filterOperations(operations.getHistoryhandlerOperations(), nodeInfo.getHistoryhandlerOperationInfos());
		} 
		return nodeInfo.getHistoryhandlerOperationInfos();
	}

	public List<OperationInfo> getBranchAdminOperationInfos(NodeInstanceInfo nodeInfo) {
		return nodeInfo.getBranchAdminOperationInfos();
	}

	public List<OperationInfo> getWorkitemOperationInfos(WorkitemInstanceInfo workitemInfo) {
		WorkitemInstance workitemInstance = workitemInfo.getWorkitem();
		// Only top-level workitems, those with no parent, are filtered; child workitems and other
		// implementations get the full plugin list.
		if(workitemInstance instanceof LbpmWorkitem && ((LbpmWorkitem)workitemInstance).getFdParent()==null){
			NodeDefinition nodeDefinition= workitemInfo.getNodeInstanceInfo().getNodeDefinitionInfo().getDefinition();	
			if(nodeDefinition instanceof OperationContainer){
				OperationContainer operationContainer = (OperationContainer) nodeDefinition;
				OperationsDefinition operations = getRefOperationsDefinition(operationContainer.getOperationsDefinition());
				return filterOperations(operations.getHandlerOperations(), workitemInfo.getOperationInfos());
			}
		}
		return workitemInfo.getOperationInfos();
	}
}

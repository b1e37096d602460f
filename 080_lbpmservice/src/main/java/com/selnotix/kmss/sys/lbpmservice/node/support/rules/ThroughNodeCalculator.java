/*
 * Works out the set of node ids a process instance passes through from its start node, given the
 * routes already chosen at its branch nodes. calculate loads the instance and builds a map from
 * branch node id to chosen target ids (semicolon-separated) out of history, drafter decisions and
 * the caller's manual choices. It then asks RouteDecisionRule to decide every automatic branch
 * still missing from that map. traceProcessDefinition walks the definition depth-first from the
 * initial node, following only the chosen lines where a choice matches an outgoing line and every
 * line elsewhere. All four collaborators are set through setters and must be present before
 * calculate runs.
 */
package com.selnotix.kmss.sys.lbpmservice.node.support.rules;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmManualRefuseHolder;
import com.selnotix.kmss.sys.lbpmservice.support.service.RefuseHolder;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.style.StylerUtils;

public class ThroughNodeCalculator {
	
	private static final Logger logger = LoggerFactory.getLogger(ThroughNodeCalculator.class);
	
	private ProcessExecuteService processExecuteService;
	private AccessManager accessManager;
	private ILbpmManualRefuseHolder manualRefuseHolder;
	private RouteDecisionRule routeDecisionRule ;

	
	/**
	 * Returns the ids of the node definitions reachable under the chosen routes. Entries from
	 * branch overwrite history and drafter entries, while automatic decisions are only requested
	 * for nodes with no entry at all, so they never override anything. branch may be null;
	 * formData is passed only to the route rule.
	 */
	public Collection<String> calculate(String processId, Map<String, Object> formData, Map<String, String> branch) {
		ProcessInstanceInfo info = processExecuteService.load(processId);
		// Fact node ids of the currently active nodes; a set, so several instances of one node
		// count once.
		Collection<String> currentNodeIds = new HashSet<String>();
		for (NodeInstanceInfo nodeInstanceInfo : info.getCurrentNodeInfos()) {
			currentNodeIds.add(nodeInstanceInfo.getNodeInstance().getFdFactNodeId());
		}
		Map<String, String> targetMap = getTargetMap(info,currentNodeIds);
		if(logger.isDebugEnabled()) {
			logger.debug("已经确定的分支流向："+ StylerUtils.style(targetMap));
		}
		// 人工确定的流向
		if(branch != null) {
			if(logger.isDebugEnabled()) {
				logger.debug("人工确定的分支流向："+StylerUtils.style(branch));
			}
			targetMap.putAll(branch);
		}
		
		// 自动执行的分支，如果没有决策流向，则自动决策
		List<String> decisionNodeIdList = new ArrayList<String>();
		ProcessDefinition processDefinition = info.getProcessDefinitionInfo().getDefinition();
		for (NodeDefinition nodeDefinition : processDefinition.getNodes()) {
			// A node already in targetMap keeps its recorded or manual route and is not decided
			// again.
			if(targetMap.containsKey(nodeDefinition.getId())) {
				continue;
			}
			if(!isAutoBranch(nodeDefinition.getType(),info.getProcessInstance().getFdModelName())){
				continue;
			}
			decisionNodeIdList.add(nodeDefinition.getId());
		}
		if(!decisionNodeIdList.isEmpty()){
			// toArray fills this exactly sized array rather than allocating a new one.
			String[] decisionNodeIds = new String[decisionNodeIdList.size()];
			List<Map<String, String>> lists = routeDecisionRule.calculateFutureNode(processId
	                , decisionNodeIdList.toArray(decisionNodeIds)
	                , info.getProcessInstance().getFdModelName()
	                , null
	                , formData);
			// Each result map holds a nodeId and its targetNodeId; these fill the remaining gaps
			// in targetMap.
			for (Map<String, String> map : lists) {
	            targetMap.put(map.get("nodeId"), map.get("targetNodeId"));
	        }
			if(logger.isDebugEnabled()) {
				logger.debug("自动决策分支流向："+StylerUtils.style(lists));
			}
		}
		// ids is both the result and the visited set of the walk, so a loop in the definition is
		// walked only once.
		Collection<String> ids = new HashSet<String>();
		NodeDefinition start = processDefinition.getInitial();
		traceProcessDefinition(start, processDefinition, targetMap, ids);
		return ids;
	}

	/**
	 * Depth-first walk: a null node or one already in ids ends the branch, so cycles terminate.
	 * For a node with an entry in targetMap, only the listed targets that match an outgoing line's
	 * destination are followed. If none matches, the walk falls back to every outgoing line, as it
	 * does for nodes without an entry. Example: with lines to N5 and N6, entry "N5;N9" follows N5
	 * only, while entry "N9" follows both N5 and N6.
	 */
	private void traceProcessDefinition(NodeDefinition source,
			ProcessDefinition processDefinition,
			Map<String, String> targetMap, Collection<String> ids) {
		if(source == null || ids.contains(source.getId())) {
			return;
		}
		ids.add(source.getId());
		List<LineTransition> lines = source.getOutgoingTransitions();
		if(lines == null) {
			return;
		}
		boolean findTarget = false;
		if(targetMap.containsKey(source.getId())) {
			// Destination ids of the node's own lines, used to ignore chosen targets that the
			// definition cannot reach directly from here.
			Collection<String> defTargetIds = new HashSet<String>();
			for (LineTransition line : lines) {
				NodeDefinition dest = line.getDestination();
				if(dest != null) {
					defTargetIds.add(dest.getId());
				}
			}
			String targetIds = targetMap.get(source.getId());
			// A value containing a semicolon lists several targets; each one that matches a line
			// is followed.
			if(targetIds.indexOf(";") > -1) {
				for (String targetId : targetIds.split(";")) {
					if(defTargetIds.contains(targetId)) {
						findTarget = true;
						NodeDefinition nodeDefinition = processDefinition.findActivity(targetId);
						traceProcessDefinition(nodeDefinition, processDefinition, targetMap, ids);
					}
				}
			} else if(defTargetIds.contains(targetIds)) { 
				findTarget = true;
				NodeDefinition nodeDefinition = processDefinition.findActivity(targetIds);
				traceProcessDefinition(nodeDefinition, processDefinition, targetMap, ids);
			}
		}
		if(!findTarget) {
			for (LineTransition line : lines) {
				NodeDefinition dest = line.getDestination();
				if(dest != null) {
					traceProcessDefinition(dest, processDefinition, targetMap, ids);
				}
			}
		}
	}

    /**
     * Builds the starting route map. It takes branch choices from history, removes those
     * invalidated by the current nodes, and then overlays the choices the drafter fixed in the
     * instance parameter draftDecidedFactIds.
     */
    private Map<String, String> getTargetMap(ProcessInstanceInfo info,Collection<String> currentNodeIds) {
		ProcessInstance process = info.getProcessInstance();
		Map<String, String> map = getHistoryTargetMap(process);
		for (String currentNodeId : currentNodeIds) {
			// Unless the refuse holder for this node says the flow returns to the refusing point,
			// the node's recorded choice is dropped. Every choice reached through its chain of
			// targets is dropped as well, so those branches are decided again.
			RefuseHolder refuseHolder = manualRefuseHolder.getRefuseHolder(process.getFdId(),currentNodeId);
			if(refuseHolder == null 
					|| !(refuseHolder.isReturnRefusePoint() 
							|| refuseHolder.isReturnRefusePointOnNode()
							|| refuseHolder.isReturnRefusePointOnTheNode())){
				String targetIds = map.get(currentNodeId);
				map.remove(currentNodeId);
				remove(targetIds,map);
			}
		}
		if(logger.isDebugEnabled()) {
			logger.debug("历史分支流向："+StylerUtils.style(map));
		}   
		String draftDecidedFactIds = info.getProcessParameters().getInstanceParamValue(
				process, "draftDecidedFactIds");
		// The parameter is a JSON array of objects with NodeName and NextRoute; each pair
		// overwrites any history entry with the same key.
		if(StringUtil.isNotNull(draftDecidedFactIds)) {
			JSONArray paramArray = JSONArray.fromObject(draftDecidedFactIds);
			if(paramArray != null) {
				int length = paramArray.size();
				for (int i = 0; i < length; i++) {
					JSONObject json = (JSONObject) paramArray.get(i);
					map.put(json.getString("NodeName"), json.getString("NextRoute"));
				}
				if(logger.isDebugEnabled()) {
					logger.debug("由起草人决策分支流向："+StylerUtils.style(paramArray));
				}
				return map;
			}
		}
		return map;
	}

	/**
	 * Removes the entries reached from targetIds, following each removed value in turn. Example:
	 * with map {A: "B", B: "C;D", C: "E"} and targetIds "B", it removes B, then C and D through
	 * the split, finds no E and stops, leaving A. A loop such as B -> C -> B ends because each
	 * removal deletes the key before the next lookup. Null or empty input returns at once.
	 */
	private void remove(String targetIds,Map<String, String> map) {
		if(StringUtil.isNull(targetIds)) {
			return;
		}
		if(targetIds.indexOf(";") > -1) {
			for (String targetId : targetIds.split(";")) {
				remove(targetId,map);
			}
			return;
		}
		remove(map.remove(targetIds),map);
	}
	
	/**
	 * 获取流程分支历史流向
	 * @param process
	 * @return
	 */
	private Map<String, String> getHistoryTargetMap(ProcessInstance process) {
		Map<String, String> rtn = new HashMap<String, String>();
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("processId", process.getFdId());
		List<LbpmHistoryNode> historyNodes = accessManager.find("LbpmHistoryNode.findTranByProcessId", params);
		// When a branch node appears in several rows, the later row overwrites the earlier one in
		// rtn.
		for (LbpmHistoryNode historyNode : historyNodes) {
			// Only branch-type nodes contribute; each maps its fact node id to the target id it
			// took.
			if(isBranch(historyNode.getFdNodeType(),process.getFdModelName())) {
				rtn.put(historyNode.getFdFactNodeId(), historyNode.getFdTargetId());
			}
		}
		return rtn;
	}

	/**
	 * 判断是否为自动决策的分支节点类型
	 */
	private boolean isAutoBranch(String nodeType, String modelName) {
		NodeType type = NodeTypeManager.getInstance().getType(nodeType, modelName);
		INodeDesc nodeDesc = type.getNodeDescType().getTaskDesc();
		// 是分支但非人工决策分支，且自动执行，不是子流程节点
		if(nodeDesc.isBranch() && !nodeDesc.isHandler() 
				&& nodeDesc.isAutomaticRun()
				&& !nodeDesc.isSubProcess()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike isAutoBranch, accepts any node whose description is a branch, whatever its handler,
	 * automatic-run or sub-process flags.
	 */
	private boolean isBranch(String nodeType, String modelName) {
		NodeType type = NodeTypeManager.getInstance().getType(nodeType, modelName);
		INodeDesc nodeDesc = type.getNodeDescType().getTaskDesc();
		return nodeDesc.isBranch();
	}
	
	public void setProcessExecuteService(ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
	public void setManualRefuseHolder(ILbpmManualRefuseHolder manualRefuseHolder) {
		this.manualRefuseHolder = manualRefuseHolder;
	}
	public void setRouteDecisionRule(RouteDecisionRule routeDecisionRule) {
		this.routeDecisionRule = routeDecisionRule;
	}
}

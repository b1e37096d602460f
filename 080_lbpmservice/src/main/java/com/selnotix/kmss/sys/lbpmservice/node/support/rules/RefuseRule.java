package com.selnotix.kmss.sys.lbpmservice.node.support.rules;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeDescType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.reviewnode.ReviewNode;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 驳回规则：计算一个节点可以驳回到的节点。
 * <p>
 * Only nodes with handlers (manual nodes, including the draft node) that this process has already
 * passed are targets. A common refuse reaches the passed nodes upstream of the node (back along
 * its incoming lines); a super refuse reaches every passed node, also on other branches. The ids
 * are ordered as the nodes follow each other from the start node, so the last id is the nearest
 * previous node. A review node with configured refuse nodes (refuseNodeIds) is limited to those.
 */
public class RefuseRule {

	private final String nodeId;

	private final ProcessDefinition processDefinition;

	private final ProcessInstance processInstance;

	public RefuseRule(String nodeId, ProcessDefinition processDefinition,
			ProcessInstance processInstance, IBaseModel mainModel,
			ProcessServiceManager serviceManager) {
		this.nodeId = nodeId;
		this.processDefinition = processDefinition;
		this.processInstance = processInstance;
	}

	public static RefuseRule getInstance(String nodeId, ProcessInstanceInfo info,
			IBaseModel mainModel, ProcessServiceManager serviceManager) {
		return new RefuseRule(nodeId,
				info.getProcessDefinitionInfo().getDefinition(),
				info.getProcessInstance(), mainModel, serviceManager);
	}

	/**
	 * 普通驳回：当前节点之前已流经的节点
	 */
	public List<String> calculateCommonRefuseToNodeIdList() {
		NodeDefinition current = processDefinition.findActivity(nodeId);
		if (current == null) {
			return new ArrayList<String>();
		}
		Set<String> upstream = new HashSet<String>();
		traceBack(current, upstream);
		return calculate(current, upstream);
	}

	/**
	 * 超级驳回：所有已流经的节点
	 */
	public List<String> calculateSuperRefuseToNodeIdList() {
		NodeDefinition current = processDefinition.findActivity(nodeId);
		if (current == null) {
			return new ArrayList<String>();
		}
		return calculate(current, null);
	}

	private List<String> calculate(NodeDefinition current, Set<String> scope) {
		Collection<String> passed = loadPassedNodeIds();
		Collection<String> allowed = null;
		if (current instanceof ReviewNode
				&& StringUtil.isNotNull(((ReviewNode) current).getRefuseNodeIds())) {
			allowed = Arrays.asList(((ReviewNode) current).getRefuseNodeIds().split("\\s*;\\s*"));
		}
		List<String> rtn = new ArrayList<String>();
		for (NodeDefinition node : orderFromStart()) {
			String id = node.getId();
			if (id.equals(current.getId()) || !passed.contains(id)
					|| (scope != null && !scope.contains(id))
					|| (allowed != null && !allowed.contains(id))) {
				continue;
			}
			if (isHandlerNode(node)) {
				rtn.add(id);
			}
		}
		return rtn;
	}

	/**
	 * Nodes in the order they are reached from the start node, breadth first along the lines.
	 */
	private Collection<NodeDefinition> orderFromStart() {
		Set<NodeDefinition> ordered = new LinkedHashSet<NodeDefinition>();
		LinkedList<NodeDefinition> queue = new LinkedList<NodeDefinition>();
		if (processDefinition.getInitial() != null) {
			queue.add(processDefinition.getInitial());
		}
		while (!queue.isEmpty()) {
			NodeDefinition node = queue.removeFirst();
			if (!ordered.add(node)) {
				continue;
			}
			List<LineTransition> lines = node.getOutgoingTransitions();
			if (lines != null) {
				for (LineTransition line : lines) {
					if (line.getDestination() != null) {
						queue.add(line.getDestination());
					}
				}
			}
		}
		return ordered;
	}

	private void traceBack(NodeDefinition node, Set<String> upstream) {
		List<LineTransition> lines = node.getIncomingTransitions();
		if (lines == null) {
			return;
		}
		for (LineTransition line : lines) {
			NodeDefinition source = line.getSource();
			if (source != null && upstream.add(source.getId())) {
				traceBack(source, upstream);
			}
		}
	}

	private boolean isHandlerNode(NodeDefinition node) {
		NodeTypeManager manager = NodeTypeManager.getInstance();
		String modelName = processInstance.getFdModelName();
		if (!manager.isTypeDefined(node.getType(), modelName)) {
			return false;
		}
		NodeType type = manager.getType(node.getType(), modelName);
		NodeDescType descType = type.getNodeDescType();
		return descType != null && descType.getTaskDesc() != null
				&& descType.getTaskDesc().isHandler();
	}

	private Collection<String> loadPassedNodeIds() {
		AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
		List<String> ids = accessManager.findValue(
				"LbpmHistoryNode.findFactNodeIdByProcessId", processInstance.getFdId());
		return new HashSet<String>(ids);
	}
}

/*
 * Base definition for group nodes that wrap a sub-flow between a start node and an end node given
 * by id. The start and end nodes are looked up lazily in the process definition and linked back to
 * this group. getSubNodes walks outgoing transitions from the start node once and caches the
 * result, and hasSub searches that list by id. Subclasses supply their type and may override the
 * entry and exit log hooks, which do nothing here.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 子流程相关节点模版
 *
 */
public abstract class AbstractGroupNode extends AbstractNode {
	/**
	 * Filled on the first getInitial call and then reused. It stays null while startNodeId is
	 * empty.
	 */
	private GroupStartNode initial = null;

	private GroupEndNode finished = null;

	/**
	 * 开始节点关联Id
	 */
	private String startNodeId;


	/**
	 * 结束节点关联Id
	 */
	private String endNodeId;

	private List<NodeDefinition> subNodes;


	public GroupStartNode getInitial() {
		// The activity found for startNodeId is cast to GroupStartNode and given this group as its
		// group node, only on the first lookup.
		if (initial == null && StringUtil.isNotNull(startNodeId)) {
			initial = (GroupStartNode) getProcessDefinition()
					.findActivity(startNodeId);
			initial.setGroupNode(this);
			return initial;
		}
		return initial;
	}

	/**
	 * Same lazy lookup and back-link as getInitial, but the end node is returned as the general
	 * NodeDefinition type.
	 */
	public NodeDefinition getFinished() {
		if (finished == null && StringUtil.isNotNull(endNodeId)) {
			finished = (GroupEndNode) getProcessDefinition().findActivity(
					endNodeId);
			finished.setGroupNode(this);
			return finished;
		}

		return finished;
	}

	/**
	 * 获取从起始节点出发相连的所有节点
	 * 
	 * @return
	 */
	public List<NodeDefinition> getSubNodes() {
		// Computed once. Later changes to startNodeId or endNodeId do not refresh the cached list.
		if (subNodes == null) {
			subNodes = new ArrayList<>();
			this.traceSubNode(this.getInitial(), subNodes);
		}
		return subNodes;
	}

	/**
	 * 获取从指定节点相连的所有节点
	 * 
	 * @param subNodes
	 */
	private void traceSubNode(NodeDefinition node,List<NodeDefinition> subNodes){
		// The visited check stops revisits, so a cycle inside the group still ends the recursion.
		if (subNodes.contains(node)) {
			return;
		}
		if (node != null) {
			subNodes.add(node);
			// The end node is added but not expanded, and nodes without outgoing lines are leaves.
			// For example, S -> A -> end E -> X gives [S, A, E], and X is left out.
			if (node.getOutgoingTransitions() != null && node.getOutgoingTransitions().size() > 0
					&& (endNodeId == null || !endNodeId.equals(node.getId()))) {
				// Every outgoing line is followed up to the end node, so anything reachable
				// from the start within the group is included.
				for (LineTransition line : node.getOutgoingTransitions()) {
					traceSubNode(line.getDestination(),subNodes);
				}
			}else{
				return;
			}
		}													
	}
	
	/**
	 * 判断所给节点是否在子流程内
	 * 
	 * @param subNodeId
	 * @return
	 */
	public boolean hasSub(String subNodeId) {
		boolean inGroup = false;
		// A null or empty id returns false without building the sub-node list.
		if (StringUtil.isNotNull(subNodeId)) {
			for (NodeDefinition subNode : this.getSubNodes()) {
				if (subNodeId.equals(subNode.getId())) {
					inGroup = true;
					break;
				}
			}
		}
		return inGroup;
	}

	public String getStartNodeId() {
		return startNodeId;
	}

	public void setStartNodeId(String startNodeId) {
		this.startNodeId = startNodeId;
	}

	public String getEndNodeId() {
		return endNodeId;
	}

	public void setEndNodeId(String endNodeId) {
		this.endNodeId = endNodeId;
	}

	/**
	 * 进入节点时添加日志，由子类实现(每个子类的日志不一样)
	 * 
	 * @param context
	 */
	public void addInLog(TaskExecutionContext context) {

	};

	/**
	 * 离开节点时添加日志，由子类实现(每个子类的日志不一样)
	 * 
	 * @param context
	 */
	public void addOutLog(TaskExecutionContext context) {

	};

}

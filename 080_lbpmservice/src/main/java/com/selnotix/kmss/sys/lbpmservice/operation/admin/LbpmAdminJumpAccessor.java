/*
 * Builds the list of nodes that an administrator may jump the current task to, for the jump
 * operation's parameter form. getParams calls getCanJumpNodes, which keeps the nodes that pass two
 * tests. One test, getAvailableNodes, filters all nodes in the definition by type and sorts them.
 * The other, getJumpNodes, gathers nodes reachable forward or backward from the current node. Each
 * kept node becomes a JSON entry with its id, name, description and, for manual nodes, handler
 * data, under the key "jumpNodeList".
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationParamAccessor;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpm.engine.node.endnode.EndNode;
import com.selnotix.kmss.sys.lbpm.engine.node.joinnode.JoinNode;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpm.engine.node.startnode.StartNode;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.autobranchnode.AutoBranchNode;
import com.selnotix.kmss.sys.lbpmservice.node.draftnode.DraftNode;
import com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode.ManualBranchNode;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmAdminJumpAccessor implements IOperationParamAccessor {

	@Override
	public JSONObject getParams(OperationParamContext context) {
		JSONObject rtn = new JSONObject();
		// The list is already sorted by numeric node id, so the entries in "jumpNodeList" come out
		// in that order.
		List<NodeDefinition> canJumpNodes = getCanJumpNodes(context);
		ProcessInstance process = context.getProcessInstance();
		JSONArray array = new JSONArray();
		for (NodeDefinition nodeDefinition : canJumpNodes) {
			JSONObject obj = new JSONObject();
			obj.accumulate("id", nodeDefinition.getId());
			obj.accumulate("name", nodeDefinition.getName());
			obj.accumulate("desc",
					StringUtil.getString(nodeDefinition.getDescription()));
			// Only manual nodes get handler keys; other node types carry just id, name and desc.
			if (nodeDefinition instanceof ManualNodeDefinition) {
				ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) nodeDefinition;
				// An empty select type is treated like "org", so handler ids and names are copied
				// directly.
				if ("org".equals(manualNodeDefinition.getHandlerSelectType())
						|| StringUtil.isNull(
								manualNodeDefinition.getHandlerSelectType())) {
					// A draft node has no configured handler, so the process creator stands in as
					// its handler.
					if (manualNodeDefinition instanceof DraftNode) {
						obj.accumulate("handlerIds",
								process.getFdCreator().getFdId());
						obj.accumulate("handlerNames",
								process.getFdCreator().getFdName());
					} else {
						obj.accumulate("handlerIds",
								manualNodeDefinition.getHandlerIds());
						obj.accumulate("handlerNames",
								manualNodeDefinition.getHandlerNames());
					}
				} else {
					// Other select types, such as formula-based ones, cannot be resolved here, so
					// only a display label is added and "handlerIds" is left out.
					obj.accumulate("handlerNames",
							ResourceUtil.getString(
									"sys-lbpmservice:label.formula.show"));
				}
			}
			array.add(obj);
		}
		rtn.accumulate("jumpNodeList", array);
		return rtn;
	}

	/**
	 * Returns the nodes that are both selectable by type and connected to the current node, found
	 * from the task's activity id.
	 */
	private List<NodeDefinition> getCanJumpNodes(
			OperationParamContext context) {
		ProcessInstanceInfo info = context.getProcessInstanceInfo();
		ProcessDefinition processDef = info.getProcessDefinitionInfo()
				.getDefinition();
		//当前节点
		NodeDefinition currentNode = processDef
				.findActivity(context.getTask().getFdNode().getFdActivityId());
		List<NodeDefinition> availableNodes = getAvailableNodes(currentNode,
				processDef.getNodes());

		List<NodeDefinition> jumpNodes = getJumpNodes(currentNode);
		List<NodeDefinition> results = new ArrayList<NodeDefinition>();

		// Iterating the sorted availableNodes, not the unordered jump set, keeps the numeric id
		// order in the result.
		for (NodeDefinition availableNode : availableNodes) {
			if (jumpNodes.contains(availableNode)) {
				results.add(availableNode);
			}
		}
		return results;
	}

	/**
	 * The HashSet removes nodes found both before and after the current node, but loses order;
	 * getCanJumpNodes restores it.
	 */
	private List<NodeDefinition> getJumpNodes(NodeDefinition currentNode) {
		List<NodeDefinition> resultNextNodes = new ArrayList<NodeDefinition>();
		List<NodeDefinition> resultPreNodes = new ArrayList<NodeDefinition>();
		fillNextNodes(currentNode, resultNextNodes);
		fillPreNodes(currentNode, resultPreNodes);
		Set<NodeDefinition> set = new HashSet<NodeDefinition>();
		set.addAll(resultNextNodes);
		set.addAll(resultPreNodes);
		return new ArrayList<NodeDefinition>(set);
	}

	/**
	 * Depth-first walk along outgoing transitions that appends every downstream node to the shared
	 * list.
	 */
	private void fillNextNodes(NodeDefinition currentNode,
			List<NodeDefinition> resultNodes) {
		List<LineTransition> outgoings = currentNode.getOutgoingTransitions();
		for (LineTransition line : outgoings) {
			NodeDefinition outgoingNode = line.getDestination();
			// End nodes are never jump targets, and nothing past them is followed.
			if (outgoingNode == null || outgoingNode instanceof EndNode) {
				continue;
			}
			// A node already listed is skipped, so loops in the graph do not cause endless
			// recursion.
			if (resultNodes.contains(outgoingNode)) {
				continue;
			}
			resultNodes.add(outgoingNode);
			fillNextNodes(outgoingNode, resultNodes);
		}
	}

	// 获取当前节点之前的节点
	private void fillPreNodes(NodeDefinition currentNode,
			List<NodeDefinition> resultNodes) {
		// Walks backward along incoming transitions, appending each upstream node to the shared
		// list and recursing from it.
		List<LineTransition> incommings = currentNode.getIncomingTransitions();
		for (LineTransition line : incommings) {
			NodeDefinition incommingNode = line.getSource();
			if (incommingNode == null) {
				continue;
			}
			// Reaching the start node stops the scan of this node's remaining incoming
			// transitions, not just this one.
			if (incommingNode instanceof StartNode) {
				break;
			}
			if (resultNodes.contains(incommingNode)) {
				continue;
			}
			resultNodes.add(incommingNode);
			fillPreNodes(incommingNode, resultNodes);
			// 网关节点默认添加后续分支节点
			if (incommingNode instanceof AutoBranchNode
					|| incommingNode instanceof ManualBranchNode) {
				// Branch gateways also pull in their downstream nodes, so sibling branches of a
				// passed gateway become reachable; this may add the current node, which
				// getAvailableNodes later excludes.
				fillNextNodes(incommingNode, resultNodes);
			}
		}
	}

	/**
	 * Keeps only ordinary nodes: the current node, start and end nodes, both branch gateway types,
	 * split and join nodes are all dropped. Null entries are skipped.
	 */
	private List<NodeDefinition> getAvailableNodes(NodeDefinition currentNode,
			List<NodeDefinition> allNodes) {
		List<NodeDefinition> resultNodes = new ArrayList<NodeDefinition>();
		for (NodeDefinition node : allNodes) {
			if (node == null) {
				continue;
			} else if (node.getId().equals(currentNode.getId())) {
				continue;
			} else if (node instanceof StartNode) {
				continue;
			} else if (node instanceof EndNode) {
				continue;
			} else if (node instanceof AutoBranchNode) {
				continue;
			} else if (node instanceof ManualBranchNode) {
				continue;
			} else if (node instanceof SplitNode) {
				continue;
			} else if (node instanceof JoinNode) {
				continue;
			}
			resultNodes.add(node);
		}
		// Sorts by the number after the first character of the id, so ids such as "N5" and "N12"
		// give 5 - 12 = -7 and "N5" sorts first. An id whose tail is not an integer throws
		// NumberFormatException.
		Collections.sort(resultNodes, new Comparator<NodeDefinition>() {
			@Override
			public int compare(NodeDefinition o1, NodeDefinition o2) {
				int nodeNumber0 = Integer.parseInt(o1.getId().substring(1));
				int nodeNumber1 = Integer.parseInt(o2.getId().substring(1));
				return nodeNumber0 - nodeNumber1;
			}
		});
		return resultNodes;
	}
}

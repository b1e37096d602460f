/*
 * Finds the subprocess-start entries in a process history that can reach a given node by following
 * each entry's recorded target ids. findStartNodes scans the list in order, tests each start entry
 * with isCanTransToNode, and stops at the first entry for targetNode whose route type is not
 * RESUME. The walk recurses into each branch of a semicolon-separated target, and all branches
 * share one visited-target set.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.util;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RouteUtils {
	private static boolean isStartSubProcessNode(LbpmHistoryNode hNode) {
		return "startSubProcessNode".equals(hNode.getFdNodeType());
	}

	/**
	 * True only when the entry's fact node id equals targetNode and its route type is anything but
	 * "RESUME", including a null route type, because the equals call then yields false.
	 */
	private static boolean isEndFindStartNodes(LbpmHistoryNode hNode,
			String targetNode) {
		if (targetNode.equals(hNode.getFdFactNodeId())) {
			if (!"RESUME".equals(hNode.getFdRouteType())) {
				return true;
			}
		}
		return false;
	}

	private static LbpmHistoryNode findHistroyNode(List<LbpmHistoryNode> all,
			String nodeId) {
		for (LbpmHistoryNode hNode : all) {
			if (hNode.getFdFactNodeId().equals(nodeId)) {
				return hNode;
			}
		}
		return null;
	}

	/**
	 * The starting entry is never compared with limit; only entries reached through its target ids
	 * are. For example, if the pointer targets "A;B" and B's entry has limit's fact id, the split
	 * branch returns true at B.
	 */
	private static boolean isCanTransToNode(LbpmNode limit,
			final LbpmHistoryNode pointer,
			final List<LbpmHistoryNode> allHistoryNodes, Set<String> visitedTargets) {
		if (limit == null) {
			return false;
		}

		LbpmHistoryNode backNode = pointer;
		while (true) {
			if (backNode == null) {
				return false;
			}
			String targetNode = backNode.getFdTargetId();
			if (StringUtil.isNull(targetNode)) {
				return false;
			}
			if (targetNode.indexOf(";") > -1) {
				String[] targets = targetNode
						.split(";");
				for (String target : targets) {
					LbpmHistoryNode newLervel = findHistroyNode(
							allHistoryNodes, target);
					if (newLervel != null) {
						if (limit.getFdFactNodeId().equals(newLervel.getFdFactNodeId())
								|| isCanTransToNode(limit, newLervel, allHistoryNodes, visitedTargets)) {
							return true;
						}
					}
				}
				return false;
			} else {
				// A target with no history entry, or one already followed, ends the walk with false.
				if (!visitedTargets.add(targetNode)) {
					return false;
				}
				backNode = findHistroyNode(allHistoryNodes, targetNode);
				if (backNode == null) {
					break;
				}
			}

			if (limit.getFdFactNodeId().equals(backNode.getFdFactNodeId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 在历史节点中查找能流转到指定节点的子流程启动节点，遇到目标节点（非恢复路由）时停止查找
	 * 
	 * @param process
	 * @param node
	 * @param targetNode
	 * @param allHistoryNodes
	 * @return
	 */
	public static List<LbpmHistoryNode> findStartNodes(
			LbpmProcess process, final LbpmNode node, final String targetNode,
			final List<LbpmHistoryNode> allHistoryNodes) {

		List<LbpmHistoryNode> nodes = new ArrayList<LbpmHistoryNode>();
		for (LbpmHistoryNode hNode : allHistoryNodes) {
			if (isStartSubProcessNode(hNode)) {
				// A fresh visited set for each start entry stops one walk's visited targets from
				// cutting short the next walk.
				if (isCanTransToNode(node, hNode, allHistoryNodes, new HashSet<String>())) {
					if (!nodes.contains(hNode)) {
						nodes.add(hNode);
					}
				}
			}
			// This test runs after the start-entry check, so the entry that ends the scan can
			// still be collected.
			if (isEndFindStartNodes(hNode, targetNode)) {
				break;
			}
		}
		return nodes;
	}
}

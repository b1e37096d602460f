package com.selnotix.kmss.kms.common.sysinit;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Tree of named nodes. Sibling names stay unique when added through createNode. nodeId is assigned
 * separately.
 */
public class KmsDataNode {

	public KmsDataNode(String nodeName) {
		this.nodeName = nodeName;
	}

	public KmsDataNode(String nodeName, KmsDataNode parent) {
		this.nodeName = nodeName;
		this.parent = parent;
	}

	private String nodeName;

	private String nodeId;

	private KmsDataNode parent;

	private List<KmsDataNode> listChild = new LinkedList<>();

	/**
	 * <p>
	 * 描述： 新建指定根节点下所有子节点
	 * </p>
	 *
	 * @param root
	 * @param nodes
	 */
	public void createNode(KmsDataNode root, String... nodes) {
		// createNode(root, "A", "B", "C") builds or reuses the path root→A→B→C, so repeating a
		// path adds no duplicates. A blank first name adds nothing; a later blank name ends the path.
		if (root == null) {
			return;
		}
		if (ArrayUtils.isEmpty(nodes) || StringUtils.isBlank(nodes[0])) {
			return;
		}
		KmsDataNode parent = root;
		for (String node : nodes) {
			parent = createNode(parent, node);
			if (parent == null) {
				break;
			}
		}
	}

	/**
	 * <p>
	 * 描述： 根据根节点递归查询当前节点
	 * </p>
	 *
	 * @param node
	 * @param nodeName
	 * @return
	 */
	public KmsDataNode getNode(KmsDataNode node, String nodeName) {
		// The search is depth-first and checks the node itself before its children. When names
		// repeat under different parents, the first match in insertion order wins.
		if (node == null || StringUtils.isBlank(nodeName)) {
			return null;
		}
		// Only the argument is stripped. A stored name with surrounding spaces never matches.
		nodeName = StringUtils.strip(nodeName);
		// 名称相等时直接返回当前节点
		if (StringUtils.equals(nodeName, node.getNodeName())) {
			return node;
		}
		List<KmsDataNode> listChild = node.getListChild();
		if (CollectionUtils.isEmpty(listChild)) {
			return null;
		}
		for (KmsDataNode child : listChild) {
			KmsDataNode targetNode = getNode(child, nodeName);
			if (targetNode != null) {
				return targetNode;
			}
		}
		return null;
	}


	/**
	 * <p>
	 * 描述： 获取子节点，不存在时创建
	 * </p>
	 *
	 * @param parent
	 * @param nodeName
	 * @return
	 */
	private KmsDataNode createNode(KmsDataNode parent, String nodeName) {
		if (StringUtils.isBlank(nodeName)) {
			return null;
		}
		KmsDataNode childNode = getChildByNodeName(parent, nodeName);
		if (childNode == null) {
			childNode = createChildNode(parent, nodeName);
		}
		return childNode;
	}

	/**
	 * <p>
	 * 描述： 获取当前父节点下的子节点
	 * </p>
	 *
	 * @param parent
	 * @param nodeName
	 * @return
	 */
	private KmsDataNode getChildByNodeName(KmsDataNode parent, String nodeName) {
		// parent must not be null here.
		List<KmsDataNode> listChild = parent.getListChild();
		if (CollectionUtils.isEmpty(listChild)) {
			return null;
		}
		return isExistNode(listChild, nodeName);
	}


	private KmsDataNode isExistNode(List<KmsDataNode> listChild, String nodeName) {
		if (CollectionUtils.isEmpty(listChild)) {
			return null;
		}
		for (KmsDataNode node : listChild) {
			// The comparison is exact and case-sensitive, with no stripping.
			if (nodeName.equals(node.getNodeName())) {
				return node;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * 描述： 创建子节点，会判断是否与兄弟节点重复
	 * </p>
	 *
	 * @param parent
	 * @param nodeName
	 * @return
	 */
	private KmsDataNode createChildNode(KmsDataNode parent, String nodeName) {
		List<KmsDataNode> listChild = parent.getListChild();
		// Keeps sibling names unique even when called without the lookup in createNode.
		KmsDataNode node = isExistNode(listChild, nodeName);
		if (node != null) {
			return node;
		}
		node = new KmsDataNode(nodeName, parent);
		listChild.add(node);
		return node;
	}

	/**
	 * <p>
	 * 描述： 通过子节点的父节点设置nodeId
	 * </p>
	 *
	 * @param nodeId
	 */
	public void setChildNodeId(String nodeId) {
		List<KmsDataNode> listChild = this.getListChild();
		if (CollectionUtils.isEmpty(listChild)) {
			return;
		}
		for (KmsDataNode child : listChild) {
			child.getParent().setNodeId(nodeId);
		}
	}

	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Returns the live list. Adding to it directly bypasses the uniqueness check.
	 */
	public List<KmsDataNode> getListChild() {
		return this.listChild;
	}

	public KmsDataNode getParent() {
		return parent;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}

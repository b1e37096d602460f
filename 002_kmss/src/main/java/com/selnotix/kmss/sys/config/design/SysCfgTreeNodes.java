/*
 * Groups the tree nodes of one type. The list starts empty and non-null, and getTreeNodes hands
 * out that same list, so changes made through it show up here.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * design.xml中某一类型（type）的树节点集合
 */
public class SysCfgTreeNodes implements Serializable {

	private String type;

	private List<SysCfgTreeNode> treeNodes = new ArrayList<SysCfgTreeNode>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<SysCfgTreeNode> getTreeNodes() {
		return treeNodes;
	}

	public void addTreeNode(SysCfgTreeNode treeNode) {
		treeNodes.add(treeNode);
	}

}

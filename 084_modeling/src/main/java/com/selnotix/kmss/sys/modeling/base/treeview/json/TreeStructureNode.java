/*
 * One level of a tree view's configuration. It holds that level's JSON settings and links to its
 * parent and child levels. The parent and child links are set independently, so each must be set
 * on its own.
 */
package com.selnotix.kmss.sys.modeling.base.treeview.json;

import com.alibaba.fastjson.JSONObject;
import java.util.List;

/**
 * One configured level of a tree view: its node config (dataObj), index, parent level and child levels.
 */
public class TreeStructureNode {

	private String index;

	private JSONObject dataObj;

	private TreeStructureNode parentObj;

	/**
	 * Not initialised, unlike TreeDataNode's list, so it stays null until setChildList is called.
	 */
	private List<TreeStructureNode> childList;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public JSONObject getDataObj() {
		return dataObj;
	}

	public void setDataObj(JSONObject dataObj) {
		this.dataObj = dataObj;
	}

	public TreeStructureNode getParentObj() {
		return parentObj;
	}

	public void setParentObj(TreeStructureNode parentObj) {
		this.parentObj = parentObj;
	}

	public List<TreeStructureNode> getChildList() {
		return childList;
	}

	public void setChildList(List<TreeStructureNode> childList) {
		this.childList = childList;
	}
}

/*
 * Plain bean for a node of a mind map or tree view. Nodes nest through children to form the tree,
 * and flag values such as showTree and isFlow are held as strings, not booleans.
 */
package com.selnotix.kmss.sys.modeling.base.business.json;

import java.util.List;

/**
 * One node of a mind map or tree view as sent to the page, with its child nodes.
 */
public class MindMapRspData {

	private String id;

	/**
	 * Held apart from id; nothing in this class ties the two together, so whoever builds the node
	 * sets both.
	 */
	private String fdId;

	private String name;

	private String link;

	private String showTree;

	/**
	 * A string flag, so its value is whatever text the code that builds the node chose.
	 */
	private String isFlow;

	private String viewId;

	private String modelId;

	/**
	 * No default list: a leaf may carry null instead of an empty list, so code that walks the tree
	 * must check before looping.
	 */
	private List<MindMapRspData> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getShowTree() {
		return showTree;
	}

	public void setShowTree(String showTree) {
		this.showTree = showTree;
	}

	public String getIsFlow() {
		return isFlow;
	}

	public void setIsFlow(String isFlow) {
		this.isFlow = isFlow;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public List<MindMapRspData> getChildren() {
		return children;
	}

	public void setChildren(List<MindMapRspData> children) {
		this.children = children;
	}
}

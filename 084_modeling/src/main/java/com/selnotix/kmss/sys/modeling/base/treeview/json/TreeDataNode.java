/*
 * Mutable node of the data tree built for a tree view. A node links up through parentObj and down
 * through childList. The two links are separate: setting one never updates the other, so whatever
 * builds the tree must set both for the tree to stay consistent.
 */
package com.selnotix.kmss.sys.modeling.base.treeview.json;

import com.selnotix.kmss.common.model.IBaseModel;
import java.util.ArrayList;
import java.util.List;

/**
 * One record shown in a tree view: the record (dataObj), the level it belongs to, how its name and link are built, and its parent and child nodes.
 */
public class TreeDataNode {

	private String index;

	/**
	 * The record this node shows; any IBaseModel can be held, and it is null until set.
	 */
	private IBaseModel dataObj;

	private String nodeName;

	private String modelId;

	private String viewType;

	private String viewAppId;

	private String viewModelId;

	private String viewFdId;

	private String viewModelType;

	private String link;

	/**
	 * Kept as a string, not a boolean, so callers compare the text themselves.
	 */
	private String isShowRoot;

	private TreeDataNode parentObj;

	/**
	 * Starts as an empty list, so a new node can take children through getChildList without a null
	 * check; setChildList may still replace it with null.
	 */
	private List<TreeDataNode> childList = new ArrayList<TreeDataNode>();

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public IBaseModel getDataObj() {
		return dataObj;
	}

	public void setDataObj(IBaseModel dataObj) {
		this.dataObj = dataObj;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getViewAppId() {
		return viewAppId;
	}

	public void setViewAppId(String viewAppId) {
		this.viewAppId = viewAppId;
	}

	public String getViewModelId() {
		return viewModelId;
	}

	public void setViewModelId(String viewModelId) {
		this.viewModelId = viewModelId;
	}

	public String getViewFdId() {
		return viewFdId;
	}

	public void setViewFdId(String viewFdId) {
		this.viewFdId = viewFdId;
	}

	public String getViewModelType() {
		return viewModelType;
	}

	public void setViewModelType(String viewModelType) {
		this.viewModelType = viewModelType;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getIsShowRoot() {
		return isShowRoot;
	}

	public void setIsShowRoot(String isShowRoot) {
		this.isShowRoot = isShowRoot;
	}

	public TreeDataNode getParentObj() {
		return parentObj;
	}

	public void setParentObj(TreeDataNode parentObj) {
		this.parentObj = parentObj;
	}

	/**
	 * Returns the live list, not a copy, so adding to or removing from the result changes this
	 * node.
	 */
	public List<TreeDataNode> getChildList() {
		return childList;
	}

	public void setChildList(List<TreeDataNode> childList) {
		this.childList = childList;
	}
}

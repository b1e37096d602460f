/*
 * Serializable node of a tree response. Each node holds an id and name, the model it belongs to, a
 * link, the view it opens (type, app, model, model type and record id) and a root-visibility flag.
 * Its children list holds nodes of the same type, so one root object can carry a whole tree.
 */
package com.selnotix.kmss.sys.modeling.base.treeview.json;

import java.io.Serializable;
import java.util.List;

public class TreeRspData implements Serializable {


	private String id;

	private String name;

	private String modelId;

	private String viewType;

	private String viewAppId;

	private String viewModelId;

	private String viewModelType;

	private String viewFdId;

	private String link;

	/**
	 * Kept as a String rather than a boolean; this class sets no allowed values, so readers
	 * compare the text themselves.
	 */
	private String isShowRoot;

	/**
	 * Starts null and nothing here creates it, so code walking the tree must handle both a null
	 * and an empty list.
	 */
	private List<TreeRspData> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getViewModelType() {
		return viewModelType;
	}

	public void setViewModelType(String viewModelType) {
		this.viewModelType = viewModelType;
	}

	public String getViewFdId() {
		return viewFdId;
	}

	public void setViewFdId(String viewFdId) {
		this.viewFdId = viewFdId;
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

	public List<TreeRspData> getChildren() {
		return children;
	}

	public void setChildren(List<TreeRspData> children) {
		this.children = children;
	}
}

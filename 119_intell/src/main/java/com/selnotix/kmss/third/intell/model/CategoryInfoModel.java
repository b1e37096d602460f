/*
 * Bean for one category row, with its system, module and parent key. The fields are
 * package-private, so classes of this package can read them without the getters. Strings stay null
 * until set.
 */
package com.selnotix.kmss.third.intell.model;

/**
 * One category sent in a CateRequest: its key, description, parent key, module and whether it has children.
 */
public class CategoryInfoModel {
	String id;
	String systemId;
	String modelName;
	String categoryKey;
	String categoryDesc;
	String parentKey;
	/**
	 * A primitive, so an unset flag reads false, and the getter isHasChild makes bean tools see a
	 * property named hasChild.
	 */
	boolean hasChild;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getCategoryKey() {
		return categoryKey;
	}

	public void setCategoryKey(String categoryKey) {
		this.categoryKey = categoryKey;
	}

	public String getCategoryDesc() {
		return categoryDesc;
	}

	public void setCategoryDesc(String categoryDesc) {
		this.categoryDesc = categoryDesc;
	}

	public String getParentKey() {
		return parentKey;
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
}

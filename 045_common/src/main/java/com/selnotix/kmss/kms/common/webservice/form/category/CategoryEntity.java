/*
 * Serializable value object for one category of a search result, with plain getters and setters
 * and no logic.
 */
package com.selnotix.kmss.kms.common.webservice.form.category;

import java.io.Serializable;

/**
 * One category in a category search result: its id, name, parent id ("" at the top), order and
 * hierarchy id.
 */
public class CategoryEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fdId;

	private String fdName;

	private String parentId;

	/**
	 * Integer rather than int, so a category without an order can hold null.
	 */
	private Integer order;

	/**
	 * Stored as given; this class neither builds it from parentId nor checks that the two agree.
	 */
	private String hierarchyId;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getHierarchyId() {
		return hierarchyId;
	}

	public void setHierarchyId(String hierarchyId) {
		this.hierarchyId = hierarchyId;
	}
}

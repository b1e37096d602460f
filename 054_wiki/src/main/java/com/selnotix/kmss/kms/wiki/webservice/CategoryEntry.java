/*
 * Plain carrier of a wiki category for service replies: id, name, hierarchy id, order and parent
 * id, each with its own getter and setter.
 */
package com.selnotix.kmss.kms.wiki.webservice;

/**
 * 对外服务返回的百科分类信息
 */
public class CategoryEntry {

	/**
	 * 分类ID
	 */
	private String fdId;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	/**
	 * 分类名称
	 */
	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 层级ID
	 */
	private String hierarchyId;

	public String getHierarchyId() {
		return hierarchyId;
	}

	public void setHierarchyId(String hierarchyId) {
		this.hierarchyId = hierarchyId;
	}

	/**
	 * 排序号
	 */
	private int order;

	/**
	 * order is a primitive int, so an entry whose order was never set reports 0, not null.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * 上级分类ID
	 */
	private String parentId;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}

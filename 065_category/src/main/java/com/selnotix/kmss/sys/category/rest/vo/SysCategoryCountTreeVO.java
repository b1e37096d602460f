/*
 * Holds one node of a category tree along with its document count. It is filled either through the
 * setters or all at once by the five-argument constructor.
 */
package com.selnotix.kmss.sys.category.rest.vo;

/**
 * 带文档数的分类树节点
 */
public class SysCategoryCountTreeVO {

	private String fdId;

	private String fdName;

	private Integer fdOrder;

	// 文档数
	private Integer num;

	// 节点类型（分类或模板）
	private String nodeType;

	/**
	 * Leaves every field null, for filling through the setters.
	 */
	public SysCategoryCountTreeVO() {
	}

	/**
	 * Sets all five fields in the order they are declared. fdOrder and num are boxed, so null is
	 * accepted for either.
	 */
	public SysCategoryCountTreeVO(String fdId, String fdName, Integer fdOrder, Integer num,
			String nodeType) {
		this.fdId = fdId;
		this.fdName = fdName;
		this.fdOrder = fdOrder;
		this.num = num;
		this.nodeType = nodeType;
	}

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

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}
}

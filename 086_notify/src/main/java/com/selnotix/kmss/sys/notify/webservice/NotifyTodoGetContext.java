/*
 * Carries the parameters of a to-do query: a to-do id, the owners and extra conditions as JSON
 * text, the type, and the page size and number.
 */
package com.selnotix.kmss.sys.notify.webservice;

/**
 * 查询待办的参数。
 */
public class NotifyTodoGetContext {

	/**
	 * 待办ID
	 */
	private String fdId;

	/**
	 * 待办所属人（JSON）
	 */
	private String targets;

	/**
	 * 待办类型
	 */
	private int type;

	/**
	 * 其他条件（JSON）
	 */
	private String otherCond;

	/**
	 * 每页条数
	 */
	private int rowSize;

	/**
	 * 页码
	 */
	private int pageNo;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getTargets() {
		return targets;
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}

	/**
	 * type, rowSize and pageNo are primitive ints, so any left unset reads as 0, which
	 * SysNotifyTodoWebServiceUtil.isNullProperty counts as empty.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOtherCond() {
		return otherCond;
	}

	public void setOtherCond(String otherCond) {
		this.otherCond = otherCond;
	}

	public int getRowSize() {
		return rowSize;
	}

	public void setRowSize(int rowSize) {
		this.rowSize = rowSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}

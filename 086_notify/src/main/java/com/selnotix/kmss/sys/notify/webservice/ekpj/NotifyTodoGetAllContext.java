/*
 * Holds one page request for an application's to-dos: the application, the owners as a JSON
 * string, the to-do type, and the page size and page number.
 */
package com.selnotix.kmss.sys.notify.webservice.ekpj;

/**
 * 分页查询一个应用的待办的参数。
 */
public class NotifyTodoGetAllContext {

	/**
	 * 应用名
	 */
	private String appName;

	/**
	 * 待办所属人（JSON）
	 */
	private String targets;

	/**
	 * 待办类型
	 */
	private int type;

	/**
	 * 每页条数
	 */
	private int rowSize;

	/**
	 * 页码
	 */
	private int pageNo;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getTargets() {
		return targets;
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}

	/**
	 * type, rowSize and pageNo are primitive ints, so a value that was never set reads as 0 rather
	 * than null.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

/*
 * Carries the conditions of a to-do query: the owners, the to-do type, and the page size and
 * number.
 */
package com.selnotix.kmss.sys.notify.util;

import java.util.List;

/**
 * 查询待办的条件。
 */
public class SysNotifyGetTodoContext {

	/**
	 * 待办所属人的ID
	 */
	private List targets;

	/**
	 * 待办类型
	 */
	private int fdType;

	/**
	 * 每页条数，不大于0时取系统设置
	 */
	private int count;

	/**
	 * 页码
	 */
	private int pageNo;

	public List getTargets() {
		return targets;
	}

	public void setTargets(List targets) {
		this.targets = targets;
	}

	public int getFdType() {
		return fdType;
	}

	public void setFdType(int fdType) {
		this.fdType = fdType;
	}

	/**
	 * A primitive int, so an unset count is 0, which by the field note means the system page size.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}

package com.selnotix.kmss.component.locker.util;

/**
 * The page and order of a locker list, as the request asked for them (see PageUtils).
 */
public class PageQuery {

	private int pageNo = 1;

	private int rowSize;

	private String orderBy;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getRowSize() {
		return rowSize;
	}

	public void setRowSize(int rowSize) {
		this.rowSize = rowSize;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
}

package com.sunbor.web.tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the sunbor paging tag library's Page: one page of a list. Set the page number
 * (from 1), the row size and the total rows, call excecute(), then read the start index, the
 * total page count and the window of page numbers shown by the pager.
 */
public class Page implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_ROWSIZE = 15;

	private int pageno = 1;

	private int rowsize = DEFAULT_ROWSIZE;

	private int totalrows;

	/** total page count */
	private int total;

	/** index of the first row of this page, from 0 */
	private int start;

	/** index of the last row of this page (inclusive) */
	private int end;

	private int pagingListSize = 10;

	private String orderby;

	private List list = new ArrayList();

	public static Page getEmptyPage() {
		Page page = new Page();
		page.setTotalrows(0);
		page.excecute();
		return page;
	}

	/**
	 * Works the page figures out from pageno, rowsize and totalrows: a row size below 1 becomes
	 * the default, a page number past the last page becomes the last page, and one below 1 the
	 * first.
	 */
	public void excecute() {
		if (rowsize < 1) {
			rowsize = DEFAULT_ROWSIZE;
		}
		if (totalrows < 0) {
			totalrows = 0;
		}
		total = (totalrows + rowsize - 1) / rowsize;
		if (pageno > total) {
			pageno = total;
		}
		if (pageno < 1) {
			pageno = 1;
		}
		start = (pageno - 1) * rowsize;
		end = Math.min(start + rowsize, totalrows) - 1;
		if (end < start) {
			end = start;
		}
	}

	public int getStartPagingNo() {
		int size = pagingListSize < 1 ? 1 : pagingListSize;
		return ((pageno - 1) / size) * size + 1;
	}

	public int getEndPagingNo() {
		int size = pagingListSize < 1 ? 1 : pagingListSize;
		return Math.max(Math.min(getStartPagingNo() + size - 1, total), getStartPagingNo());
	}

	/** the page numbers of the pager's current window */
	public List<Integer> getPagingList() {
		List<Integer> rtn = new ArrayList<Integer>();
		for (int i = getStartPagingNo(); i <= getEndPagingNo(); i++) {
			rtn.add(i);
		}
		return rtn;
	}

	public boolean isHasNextPage() {
		return pageno < total;
	}

	public boolean isHasPrePage() {
		return pageno > 1;
	}

	public boolean isHasNextPagingList() {
		return getEndPagingNo() < total;
	}

	public boolean isHasPrePagingList() {
		return getStartPagingNo() > 1;
	}

	public int getPageno() {
		return pageno;
	}

	public void setPageno(int pageno) {
		this.pageno = pageno;
	}

	public int getRowsize() {
		return rowsize;
	}

	public void setRowsize(int rowsize) {
		this.rowsize = rowsize;
	}

	public int getTotalrows() {
		return totalrows;
	}

	public void setTotalrows(int totalrows) {
		this.totalrows = totalrows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getPagingListSize() {
		return pagingListSize;
	}

	public void setPagingListSize(int pagingListSize) {
		this.pagingListSize = pagingListSize;
	}

	public String getOrderby() {
		return orderby;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}
}

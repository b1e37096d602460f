package com.selnotix.kmss.sys.portal.cloud.dto;

/**
 * Paging of a cloud portal list: offset of the first row, page size and total rows.
 */
public class PageDataVO {

	private int offset;

	private int pageSize;

	private int totalSize;

	public PageDataVO() {
	}

	public PageDataVO(int offset, int pageSize, int totalSize) {
		this.offset = offset;
		this.pageSize = pageSize;
		this.totalSize = totalSize;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
}

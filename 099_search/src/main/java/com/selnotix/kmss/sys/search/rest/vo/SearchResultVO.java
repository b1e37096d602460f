/*
 * Holds one page of search results for the REST layer. It pairs the paging info and the column
 * definitions with the rows, where each row is a list of cell objects. All three fields start out
 * non-null, so an unfilled result serializes as empty.
 */
package com.selnotix.kmss.sys.search.rest.vo;

import com.selnotix.kmss.common.dto.PageVO;

import java.util.ArrayList;
import java.util.List;

public class SearchResultVO {
	private PageVO.PageInfo page = new PageVO.PageInfo();	//分页信息

	private List<SearchColumnVO> columns = new ArrayList<SearchColumnVO>();//列信息
	private List<List<SearchColumnDataVO>> datas = new ArrayList<List<SearchColumnDataVO>>();
	public PageVO.PageInfo getPage() {
		return page;
	}

	/**
	 * Writes into the existing PageInfo instance rather than replacing it, so a reference taken
	 * earlier from getPage sees the new values.
	 */
	public void setPaging(int currentPage, int pageSize, int totalSize) {
		page.setCurrentPage(currentPage);
		page.setPageSize(pageSize);
		page.setTotalSize(totalSize);
	}

	public List<SearchColumnVO> getColumns() {
		return columns;
	}

	public void setColumns(List<SearchColumnVO> columns) {
		this.columns = columns;
	}

	/**
	 * Returns the live list, so callers may add rows directly. setColumnDatas replaces the whole
	 * list instead.
	 */
	public List<List<SearchColumnDataVO>> getDatas() {
		return datas;
	}

	public void setColumnDatas(List<List<SearchColumnDataVO>> datas) {
		this.datas = datas;
	}

}

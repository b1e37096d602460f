package com.selnotix.kmss.sys.portal.cloud.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that a portlet hands to the cloud portal: columns, rows and paging.
 */
public class TableDataVO {

	private List<ColumnDataVO> columns = new ArrayList<ColumnDataVO>();

	private List<RowDataVO> data = new ArrayList<RowDataVO>();

	private PageDataVO page;

	public List<ColumnDataVO> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnDataVO> columns) {
		this.columns = columns;
	}

	public List<RowDataVO> getData() {
		return data;
	}

	public void setData(List<RowDataVO> data) {
		this.data = data;
	}

	public PageDataVO getPage() {
		return page;
	}

	public void setPage(PageDataVO page) {
		this.page = page;
	}
}

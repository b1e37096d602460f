package com.selnotix.kmss.common.dto;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One page of a list for the REST pages: its columns, its rows (column property -> value) and
 * the page figures.
 */
public class PageVO {

	private Set<ColumnInfo> columns = new LinkedHashSet<ColumnInfo>();

	private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

	private PageInfo page = new PageInfo();

	public Set<ColumnInfo> getColumns() {
		return columns;
	}

	public void setColumns(Set<ColumnInfo> columns) {
		this.columns = columns;
	}

	public List<Map<String, Object>> getDatas() {
		return datas;
	}

	public void setDatas(List<Map<String, Object>> datas) {
		this.datas = datas;
	}

	public PageInfo getPage() {
		return page;
	}

	public void setPage(PageInfo page) {
		this.page = page;
	}

	/** a column: the property it shows and its title; columns are told apart by property */
	public static class ColumnInfo {

		private String property;

		private String title;

		public ColumnInfo(String property) {
			this.property = property;
		}

		public String getProperty() {
			return property;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ColumnInfo && property != null
					&& property.equals(((ColumnInfo) obj).property);
		}

		@Override
		public int hashCode() {
			return property == null ? 0 : property.hashCode();
		}
	}

	/** the page figures: the page number (from 1), the rows a page and the total rows */
	public static class PageInfo {

		private int currentPage;

		private int pageSize;

		private int totalSize;

		public int getCurrentPage() {
			return currentPage;
		}

		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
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
}

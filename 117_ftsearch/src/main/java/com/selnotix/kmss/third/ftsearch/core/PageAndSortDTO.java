/*
 * Holds the paging, sort keys, returned and highlighted index fields and facet settings of a
 * search as a plain bean with no logic of its own.
 */
package com.selnotix.kmss.third.ftsearch.core;

import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import java.util.List;
import java.util.Map;

/**
 * Page, sort, returned and highlighted fields, and facets of a search.
 */
public class PageAndSortDTO extends AbstractDTO {

	/**
	 * The defaults give the first page, 1, with 10 rows per page until set.
	 */
	private int page = 1;

	private int pageSize = 10;

	/**
	 * null until set, as are the field lists and facetMap.
	 */
	private List<SortBean> sort;

	private List<IndexField> resultFields;

	private List<IndexField> highlightFields;

	/**
	 * A raw Map, so neither its keys nor its values are type-checked here.
	 */
	private Map facetMap;

	private static final long serialVersionUID = 1L;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<SortBean> getSort() {
		return sort;
	}

	public void setSort(List<SortBean> sort) {
		this.sort = sort;
	}

	public List<IndexField> getResultFields() {
		return resultFields;
	}

	public void setResultFields(List<IndexField> resultFields) {
		this.resultFields = resultFields;
	}

	public List<IndexField> getHighlightFields() {
		return highlightFields;
	}

	public void setHighlightFields(List<IndexField> highlightFields) {
		this.highlightFields = highlightFields;
	}

	public Map getFacetMap() {
		return facetMap;
	}

	public void setFacetMap(Map facetMap) {
		this.facetMap = facetMap;
	}
}

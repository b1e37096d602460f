/*
 * Carries a whole search as a plain bean with no logic: the query and a separate filter, paging,
 * sort keys, returned and highlighted field names, highlight tags for plain and synonym matches,
 * facets and extra named settings. Setters store the given object as it is, and the defaults below
 * hold until replaced.
 */
package com.selnotix.kmss.third.ftsearch.core;

import java.util.List;
import java.util.Map;

/**
 * A search: the query and the filter, the page, sort, returned and highlighted fields, the highlight tags, facets and additional information (srcQueryString, firstAreaRowsize, bond).
 */
public class SearchRequest extends AbstractDTO {

	private SearchQuery query;

	private SearchQuery filter;

	/**
	 * Defaults to page 1 with 10 rows, so a caller that sets neither gets the first ten hits.
	 */
	private int pageNo = 1;

	private int pageSize = 10;

	private List<SortBean> sort;

	private List<String> resultFields;

	private List<String> highlightedFields;

	/**
	 * Highlighted words are wrapped in <font> and </font> unless other tags are set.
	 */
	private String preTags = "<font>";

	private String postTags = "</font>";

	/**
	 * Unlike preTags and postTags, these have no default and stay null until set.
	 */
	private String synonymPreTags;

	private String synonymPostTags;

	/**
	 * A raw Map, so its keys and values are not type-checked here.
	 */
	private Map facets;

	/**
	 * null until set, so callers must check it before looking up a key.
	 */
	private Map<String, String> addInfo;

	private static final long serialVersionUID = 1L;

	public SearchQuery getQuery() {
		return query;
	}

	public void setQuery(SearchQuery query) {
		this.query = query;
	}

	public SearchQuery getFilter() {
		return filter;
	}

	public void setFilter(SearchQuery filter) {
		this.filter = filter;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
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

	public List<String> getResultFields() {
		return resultFields;
	}

	public void setResultFields(List<String> resultFields) {
		this.resultFields = resultFields;
	}

	public List<String> getHighlightedFields() {
		return highlightedFields;
	}

	public void setHighlightedFields(List<String> highlightedFields) {
		this.highlightedFields = highlightedFields;
	}

	public String getPreTags() {
		return preTags;
	}

	public void setPreTags(String preTags) {
		this.preTags = preTags;
	}

	public String getPostTags() {
		return postTags;
	}

	public void setPostTags(String postTags) {
		this.postTags = postTags;
	}

	public String getSynonymPreTags() {
		return synonymPreTags;
	}

	public void setSynonymPreTags(String synonymPreTags) {
		this.synonymPreTags = synonymPreTags;
	}

	public String getSynonymPostTags() {
		return synonymPostTags;
	}

	public void setSynonymPostTags(String synonymPostTags) {
		this.synonymPostTags = synonymPostTags;
	}

	public Map getFacets() {
		return facets;
	}

	public void setFacets(Map facets) {
		this.facets = facets;
	}

	public Map<String, String> getAddInfo() {
		return addInfo;
	}

	public void setAddInfo(Map<String, String> addInfo) {
		this.addInfo = addInfo;
	}
}

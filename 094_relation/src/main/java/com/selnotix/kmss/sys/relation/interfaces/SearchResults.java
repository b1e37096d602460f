/*
 * The getter hands out the live list, which starts empty, so callers can add entries to it
 * directly; it is null only if null is set.
 */
package com.selnotix.kmss.sys.relation.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * 外部模块（ISearchExternalData）的检索结果。
 */
public class SearchResults {

	/**
	 * 结果条目
	 */
	private List<SearchResultEntry> searchResultEntries = new ArrayList<SearchResultEntry>();

	public List<SearchResultEntry> getSearchResultEntries() {
		return searchResultEntries;
	}

	public void setSearchResultEntries(List<SearchResultEntry> searchResultEntries) {
		this.searchResultEntries = searchResultEntries;
	}
}

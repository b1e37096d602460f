package com.selnotix.kmss.third.ftsearch.core;

/**
 * Query over a single search field; the field is null until set.
 */
public class SearchFieldQuery extends SearchQuery {

	/**
	 * Field serialVersionUID.
	 */
	private static final long serialVersionUID = -4252753445813811787L;
	private SearchField searchField;
	public SearchFieldQuery(){
		
	}
	
	
	/**
	 * @return the searchField
	 */
	public SearchField getSearchField() {
		return searchField;
	}

	/**
	 * @param searchField the searchField to set
	 */
	public void setSearchField(SearchField searchField) {
		this.searchField = searchField;
	}
}

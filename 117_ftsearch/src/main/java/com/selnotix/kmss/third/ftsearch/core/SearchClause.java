package com.selnotix.kmss.third.ftsearch.core;

import java.io.Serializable;

/**
 * Query 子句
 */
public class SearchClause implements Serializable {

	/**
	 * Field Occur.
	 */
	
	public enum Occur{
		/**
		 * Field SHOULD.
		 */
		SHOULD,
		/**
		 * Field MUST.
		 */
		MUST,
		/**
		 * Field MUST_NOT.
		 */
		MUST_NOT;
	}

	/**
	 * Field serialVersionUID.
	 */
	private static final long serialVersionUID = 2271396591328953110L;

	/**
	 * One sub-query plus how it must occur in the enclosing boolean query.
	 */
	private SearchQuery searchQuery;

	private Occur occur;

	/**
	 * Method SearchClause.
	 * 
	 * @param searchQuery
	 * @param occur
	 */
	public SearchClause(SearchQuery searchQuery, Occur occur) {
		this.searchQuery = searchQuery;
		this.occur = occur;
	}

	/**
	 * @return the searchQuery
	 */
	public SearchQuery getSearchQuery() {
		return searchQuery;
	}

	/**
	 * @param searchQuery
	 *            the searchQuery to set
	 */
	public void setSearchQuery(SearchQuery searchQuery) {
		this.searchQuery = searchQuery;
	}

	/**
	 * @return the occur
	 */
	public Occur getOccur() {
		return occur;
	}

	/**
	 * @param occur
	 *            the occur to set
	 */
	public void setOccur(Occur occur) {
		this.occur = occur;
	}

}

/*
 * Query that combines child queries, each wrapped in a clause with an occurrence rule of SHOULD,
 * MUST or MUST_NOT, plus a boost that defaults to 1.0.
 */
package com.selnotix.kmss.third.ftsearch.core;

import java.util.ArrayList;
import java.util.List;

public class SearchBoolQuery extends SearchQuery {
   
	/**
	 * Field serialVersionUID.
	 */
	private static final long serialVersionUID = 5222773519353962132L;

	private List<SearchClause> clauses = new ArrayList<SearchClause>();

	private float boost = 1.0f;

	public float getBoost() {
		return boost;
	}

	public void setBoost(float boost) {
		this.boost = boost;
	}
   
	/**
	 * @return the clauses
	 */
	public List<SearchClause> getClauses() {
		return clauses;
	}

	/**
	 * @param clauses
	 *            the clauses to set
	 */
	public void setClauses(List<SearchClause> clauses) {
		this.clauses = clauses;
	}

	/**
	 * Method addQuery.
	 * 
	 * @param searchQuery
	 * @param occur
	 */
	public void addQuery(SearchQuery searchQuery, SearchClause.Occur occur) {
		// Recreates the list after setClauses(null), so adding still works once the clauses were
		// cleared that way.
		if(clauses==null){
			clauses = new ArrayList<SearchClause>();
		}
		clauses.add(new SearchClause(searchQuery,occur));
	}
}

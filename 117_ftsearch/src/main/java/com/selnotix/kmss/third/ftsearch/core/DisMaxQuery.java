/*
 * Holds the settings for a disjunction-max query: its sub-queries, a tie breaker and a boost.
 * Getters and setters only store and return them.
 */
package com.selnotix.kmss.third.ftsearch.core;

import java.util.List;

/**
 * 使用 disjunction max search 查询方式
 * @see org.apache.lucene.search.DisjunctionMaxQuery
 * @see org.elasticsearch.index.query.QueryBuilders#disMaxQuery()
 */
public class DisMaxQuery extends SearchQuery {

	private static final long serialVersionUID = 2108470140863941418L;

	/**
	 * Stays null until setQueries is called.
	 */
	private List<SearchQuery> queries;

	/**
	 * Defaults to 0 and boost to 1; neither setter checks the range.
	 */
	private float tieBreaker = 0.0f;

	private float boost = 1.0f;

	public DisMaxQuery() {
		super();
	}

	public List<SearchQuery> getQueries() {
		return queries;
	}

	public void setQueries(List<SearchQuery> queries) {
		this.queries = queries;
	}

	public float getTieBreaker() {
		return tieBreaker;
	}

	public void setTieBreaker(float tieBreaker) {
		this.tieBreaker = tieBreaker;
	}

	public float getBoost() {
		return boost;
	}

	public void setBoost(float boost) {
		this.boost = boost;
	}

}

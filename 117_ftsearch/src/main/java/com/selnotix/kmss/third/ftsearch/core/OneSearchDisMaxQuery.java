/*
 * Holds the settings for a disjunction-max query: its sub-queries, a tie breaker, a boost and an
 * ignoreLower flag. Queries can be appended one at a time with addQuery or replaced as a whole.
 */
package com.selnotix.kmss.third.ftsearch.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用 disjunction max search 查询方式
 * @see org.apache.lucene.search.DisjunctionMaxQuery
 * @see org.elasticsearch.index.query.QueryBuilders#disMaxQuery()
 */
public class OneSearchDisMaxQuery extends SearchQuery {

	private static final long serialVersionUID = 2108470140863941418L;

	// 匹配的字段和值
	private List<SearchQuery> queries = new ArrayList<SearchQuery>();

	private float tieBreaker = 0.0f;// 取值 0-1

	/**
	 * Defaults to false; it is only stored and returned here.
	 */
	private boolean ignoreLower = false;

	private float boost = 1.0f;

	public OneSearchDisMaxQuery() {
		super();
	}

	public List<SearchQuery> getQueries() {
		return queries;
	}

	/**
	 * Replaces the list outright, so later addQuery calls append to the list passed in; passing
	 * null makes the next addQuery throw a NullPointerException.
	 */
	public void setQueries(List<SearchQuery> queries) {
		this.queries = queries;
	}

	/**
	 * Appends to whatever list is current, the empty one created with the object unless setQueries
	 * replaced it.
	 */
	public void addQuery(SearchQuery searchQuery) {
		this.queries.add(searchQuery);
	}

	public float getTieBreaker() {
		return tieBreaker;
	}

	public void setTieBreaker(float tieBreaker) {
		this.tieBreaker = tieBreaker;
	}

	public boolean isIgnoreLower() {
		return ignoreLower;
	}

	public void setIgnoreLower(boolean ignoreLower) {
		this.ignoreLower = ignoreLower;
	}

	public float getBoost() {
		return boost;
	}

	public void setBoost(float boost) {
		this.boost = boost;
	}

}

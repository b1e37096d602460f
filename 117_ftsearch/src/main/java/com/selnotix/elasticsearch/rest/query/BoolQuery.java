/*
 * Builds a bool query from four clause lists, filled through chainable adders that drop null
 * sub-queries. toMap turns each non-empty list into a list of sub-query maps under its DSL name.
 * It then wraps the result, together with the inherited boost, under "bool".
 */
package com.selnotix.elasticsearch.rest.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * bool: must, must_not, should and filter clauses.
 */
public class BoolQuery extends Query {

	private final List<Query> must = new ArrayList<Query>();

	private final List<Query> mustNot = new ArrayList<Query>();

	private final List<Query> should = new ArrayList<Query>();

	private final List<Query> filter = new ArrayList<Query>();

	public BoolQuery must(Query query) {
		add(must, query);
		return this;
	}

	public BoolQuery mustNot(Query query) {
		add(mustNot, query);
		return this;
	}

	public BoolQuery should(Query query) {
		add(should, query);
		return this;
	}

	public BoolQuery filter(Query query) {
		add(filter, query);
		return this;
	}

	/** A null sub-query (nothing to match on) is left out. */
	private static void add(List<Query> list, Query query) {
		if (query != null) {
			list.add(query);
		}
	}

	@Override
	public Map<String, Object> toMap() {
		// settings() supplies the boost, so the boost sits before the clause lists in the body.
		Map<String, Object> body = settings();
		put(body, "must", must);
		put(body, "must_not", mustNot);
		put(body, "should", should);
		put(body, "filter", filter);
		return clause("bool", body);
	}

	/**
	 * An empty list adds no key, so a BoolQuery with no clauses becomes {"bool":{}}, or holds only
	 * the boost.
	 */
	static void put(Map<String, Object> body, String name, List<Query> queries) {
		if (queries.isEmpty()) {
			return;
		}
		List<Object> list = new ArrayList<Object>();
		for (Query q : queries) {
			list.add(q.toMap());
		}
		body.put(name, list);
	}
}

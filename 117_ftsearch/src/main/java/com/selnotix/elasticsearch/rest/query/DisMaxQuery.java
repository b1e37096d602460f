/*
 * Collects sub-queries (skipping nulls) and an optional tie breaker, and writes them under
 * "dis_max" with the inherited boost. Unlike BoolQuery, it writes the "queries" key even when no
 * query was added, as an empty list.
 */
package com.selnotix.elasticsearch.rest.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * dis_max: the best scoring of the queries, plus tie_breaker times the others.
 */
public class DisMaxQuery extends Query {

	protected final List<Query> queries = new ArrayList<Query>();

	/**
	 * Null until tieBreaker is called; from then on it is written as "tie_breaker".
	 */
	protected Float tieBreaker;

	public DisMaxQuery add(Query query) {
		if (query != null) {
			queries.add(query);
		}
		return this;
	}

	public DisMaxQuery tieBreaker(float tieBreaker) {
		this.tieBreaker = tieBreaker;
		return this;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> s = settings();
		if (tieBreaker != null) {
			s.put("tie_breaker", tieBreaker);
		}
		List<Object> list = new ArrayList<Object>();
		for (Query q : queries) {
			list.add(q.toMap());
		}
		s.put("queries", list);
		return clause("dis_max", s);
	}
}

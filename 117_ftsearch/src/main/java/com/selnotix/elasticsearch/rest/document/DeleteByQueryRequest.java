/*
 * Wraps one query into the body {query: ...} for a delete-by-query call.
 */
package com.selnotix.elasticsearch.rest.document;

import com.selnotix.elasticsearch.rest.query.Query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Deletes every document the query matches.
 */
public class DeleteByQueryRequest {

	private Query query;

	public void setQuery(Query query) {
		this.query = query;
	}

	/**
	 * A query must be set before toMap, because query.toMap is called without a null check.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("query", query.toMap());
		return m;
	}
}

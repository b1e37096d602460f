/*
 * Writes {"exists":{"field": name}}, with "boost" first when one was set; the field name is put in
 * as given.
 */
package com.selnotix.elasticsearch.rest.query;

import java.util.Map;

/**
 * exists: the field has a value.
 */
public class ExistsQuery extends Query {

	private final String field;

	public ExistsQuery(String field) {
		this.field = field;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> s = settings();
		s.put("field", field);
		return clause("exists", s);
	}
}

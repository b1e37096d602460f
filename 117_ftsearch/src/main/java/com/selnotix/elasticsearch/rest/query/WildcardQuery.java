package com.selnotix.elasticsearch.rest.query;

import java.util.Map;

/**
 * wildcard: the field has a term matching the pattern (* and ?).
 */
public class WildcardQuery extends Query {

	private final String field;

	private final Object value;

	public WildcardQuery(String field, Object value) {
		this.field = field;
		this.value = value;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> s = settings();
		s.put("value", value);
		return clause("wildcard", onField(field, s));
	}
}

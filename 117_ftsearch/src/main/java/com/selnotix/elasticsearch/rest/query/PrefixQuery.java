package com.selnotix.elasticsearch.rest.query;

import java.util.Map;

/**
 * prefix: the field has a term starting with the value.
 */
public class PrefixQuery extends Query {

	private final String field;

	private final Object value;

	public PrefixQuery(String field, Object value) {
		this.field = field;
		this.value = value;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> s = settings();
		s.put("value", value);
		return clause("prefix", onField(field, s));
	}
}

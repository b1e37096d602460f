/*
 * Writes an exact-value term clause, {"term":{field:{"value":v}}}, with the boost before the value
 * when one was set; the value object is put into the map as given.
 */
package com.selnotix.elasticsearch.rest.query;

import java.util.Map;

/**
 * term: the field holds exactly the value.
 */
public class TermQuery extends Query {

	private final String field;

	private final Object value;

	public TermQuery(String field, Object value) {
		this.field = field;
		this.value = value;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> s = settings();
		s.put("value", value);
		return clause("term", onField(field, s));
	}
}

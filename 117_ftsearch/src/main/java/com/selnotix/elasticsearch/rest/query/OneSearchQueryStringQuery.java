package com.selnotix.elasticsearch.rest.query;

import java.util.Arrays;
import java.util.Map;

/**
 * The search box query on one field: simple_query_string with the analyzer and the operator
 * between words, so "*" at a word's end still matches a prefix. near, over, synonymFactor and
 * coordBase tune the search server plug-in's own scoring; a cluster without it scores with its
 * similarity, so they are not sent.
 */
public class OneSearchQueryStringQuery extends Query {

	private final String field;

	private final String text;

	private String analyzer;

	private String operator;

	public OneSearchQueryStringQuery(String field, String text) {
		this.field = field;
		this.text = text;
	}

	public OneSearchQueryStringQuery analyzer(String analyzer) {
		this.analyzer = analyzer;
		return this;
	}

	/** "and": every word must match; "or": any word. */
	public OneSearchQueryStringQuery operator(String operator) {
		this.operator = operator;
		return this;
	}

	public OneSearchQueryStringQuery near(float near) {
		return this;
	}

	public OneSearchQueryStringQuery over(float over) {
		return this;
	}

	public OneSearchQueryStringQuery synonymFactor(float synonymFactor) {
		return this;
	}

	public OneSearchQueryStringQuery coordBase(float coordBase) {
		return this;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> s = settings();
		s.put("query", text == null ? "" : text);
		s.put("fields", Arrays.asList(field));
		if (analyzer != null) {
			s.put("analyzer", analyzer);
		}
		if (operator != null) {
			s.put("default_operator", operator);
		}
		s.put("analyze_wildcard", Boolean.TRUE);
		return clause("simple_query_string", s);
	}
}

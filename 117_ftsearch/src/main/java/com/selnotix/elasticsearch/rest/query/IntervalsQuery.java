package com.selnotix.elasticsearch.rest.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the word-order queries: an intervals query matching the analyzed text with gaps and
 * order, wrapped in a bool so it can carry a boost.
 */
abstract class IntervalsQuery extends Query {

	protected final String field;

	protected final String text;

	protected String analyzer;

	IntervalsQuery(String field, String text) {
		this.field = field;
		this.text = text;
	}

	/** intervals: the text's words on the field, at most maxGaps apart, optionally in order. */
	protected Map<String, Object> intervals(String words, int maxGaps, boolean ordered,
			String filterScript) {
		Map<String, Object> match = new LinkedHashMap<String, Object>();
		match.put("query", words == null ? "" : words);
		if (analyzer != null) {
			match.put("analyzer", analyzer);
		}
		match.put("max_gaps", maxGaps);
		match.put("ordered", ordered);
		if (filterScript != null) {
			Map<String, Object> script = new LinkedHashMap<String, Object>();
			script.put("source", filterScript);
			match.put("filter", clause("script", script));
		}
		return clause("intervals", onField(field, clause("match", match)));
	}

	protected Map<String, Object> wrap(List<Map<String, Object>> shoulds) {
		Map<String, Object> s = settings();
		s.put("should", new ArrayList<Object>(shoulds));
		s.put("minimum_should_match", 1);
		return clause("bool", s);
	}
}

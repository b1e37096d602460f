/*
 * Writes a match_phrase clause keyed by the field name, holding the text, plus boost, analyzer and
 * slop only when each was set.
 */
package com.selnotix.elasticsearch.rest.query;

import java.util.Map;

/**
 * match_phrase: the words of the text in order, at most slop positions apart.
 */
public class PhraseQuery extends Query {

	private final String field;

	private final String text;

	private String analyzer;

	/**
	 * Integer, so an unset slop stays null and is left out of the body; slop(0) still writes 0.
	 */
	private Integer slop;

	public PhraseQuery(String field, String text) {
		this.field = field;
		this.text = text;
	}

	public PhraseQuery analyzer(String analyzer) {
		this.analyzer = analyzer;
		return this;
	}

	public PhraseQuery slop(int slop) {
		this.slop = slop;
		return this;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> s = settings();
		s.put("query", text);
		if (analyzer != null) {
			s.put("analyzer", analyzer);
		}
		if (slop != null) {
			s.put("slop", slop);
		}
		return clause("match_phrase", onField(field, s));
	}
}

package com.selnotix.kmss.third.ftsearch.core;

/**
 * The field a query searches and how: the query type, the operator between the words (bond), and the analyzer and boost the index schema gives the field.
 */
public class SearchField extends AbstractDTO {

	private String field;

	private QueryType queryType = QueryType.QUERY_STRING;

	private Bond bond = Bond.OR;

	private String analyzer;

	private float boost = 1.0f;

	private static final long serialVersionUID = 1L;

	/** term: the exact value; query string: the analyzed words; wildcard, prefix; missing: no value. */
	public enum QueryType {
		TERM, QUERY_STRING, WILDCARD, PREFIX, MISSING;
	}

	/** AND: every word must match; OR: any word; LIKE: the words as they stand, one after another. */
	public enum Bond {
		AND, OR, LIKE;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public QueryType getQueryType() {
		return queryType;
	}

	public void setQueryType(QueryType queryType) {
		this.queryType = queryType;
	}

	public Bond getBond() {
		return bond;
	}

	public void setBond(Bond bond) {
		this.bond = bond;
	}

	public String getAnalyzer() {
		return analyzer;
	}

	public void setAnalyzer(String analyzer) {
		this.analyzer = analyzer;
	}

	public float getBoost() {
		return boost;
	}

	public void setBoost(float boost) {
		this.boost = boost;
	}
}

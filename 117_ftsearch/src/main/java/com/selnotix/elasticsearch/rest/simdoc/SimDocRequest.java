/*
 * Builds the JSON body of a similar-document search. Each boosted field gets its own
 * more_like_this clause, which uses the document with the given id in the given index as the
 * example. These clauses go in as should clauses of a bool query, together with an optional
 * filter, paging and returned fields. Setters only store values and toMap reads them all at once,
 * so setter order does not matter.
 */
package com.selnotix.elasticsearch.rest.simdoc;

import com.selnotix.elasticsearch.rest.query.BoolQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Documents like a given one: a more_like_this search on the weighted fields, at least similarity
 * of the document's chosen terms in common, within the filter.
 */
public class SimDocRequest {

	private String id;

	private final Map<String, Float> fieldBoosts = new LinkedHashMap<String, Float>();

	private List<String> retFields;

	private BoolQuery filter;

	/**
	 * toMap turns this share into a whole percent, so the default 0.7 becomes "70%".
	 */
	private float similarity = 0.7f;

	private int maxLength = 25;

	private int from;

	private int size = 10;

	public void setId(String id) {
		this.id = id;
	}

	public void addFieldBoost(String field, float boost) {
		fieldBoosts.put(field, boost);
	}

	public void setRetFields(List<String> retFields) {
		this.retFields = retFields;
	}

	public void setFilter(BoolQuery filter) {
		this.filter = filter;
	}

	/** The share (0 to 1) of the document's terms another one must hold. */
	public void setSimilarity(float similarity) {
		this.similarity = similarity;
	}

	/** How many terms of the document are compared. */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public Map<String, Object> toMap(String index) {
		List<Object> shoulds = new ArrayList<Object>();
		for (Map.Entry<String, Float> e : fieldBoosts.entrySet()) {
			Map<String, Object> like = new LinkedHashMap<String, Object>();
			like.put("_index", index);
			like.put("_id", id);
			Map<String, Object> mlt = new LinkedHashMap<String, Object>();
			mlt.put("fields", Arrays.asList(e.getKey()));
			mlt.put("like", Arrays.asList(like));
			mlt.put("min_term_freq", 1);
			mlt.put("min_doc_freq", 1);
			mlt.put("max_query_terms", maxLength);
			// Rounds to a whole percent, e.g. 0.333 gives 33.3, which rounds to 33, so the value
			// is "33%".
			mlt.put("minimum_should_match", Math.round(similarity * 100) + "%");
			mlt.put("boost", e.getValue());
			Map<String, Object> clause = new LinkedHashMap<String, Object>();
			clause.put("more_like_this", mlt);
			shoulds.add(clause);
		}
		Map<String, Object> bool = new LinkedHashMap<String, Object>();
		bool.put("should", shoulds);
		// One matching field clause is enough; the filter only limits the hits.
		bool.put("minimum_should_match", 1);
		if (filter != null) {
			bool.put("filter", filter.toMap());
		}
		Map<String, Object> query = new LinkedHashMap<String, Object>();
		query.put("bool", bool);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("query", query);
		m.put("from", from);
		m.put("size", size);
		// When retFields is null, _source is left out of the body.
		if (retFields != null) {
			m.put("_source", retFields);
		}
		return m;
	}
}

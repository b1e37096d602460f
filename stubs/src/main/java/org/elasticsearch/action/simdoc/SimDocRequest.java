/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 * Similar documents are found with Elasticsearch's own "more like this". That API takes no
 * per-field weights, so every listed field counts alike.
 */
package org.elasticsearch.action.simdoc;

import java.util.Map;

import org.elasticsearch.action.mlt.MoreLikeThisRequest;

/**
 * Finds the documents most like one stored document, compared on the given fields.
 */
public class SimDocRequest extends MoreLikeThisRequest {

	private final String[] returnFields;

	public SimDocRequest(String index, String type, String id, Map<String, Float> fieldWeights,
			String[] returnFields) {
		super(index);
		type(type);
		id(id);
		fields(fieldWeights.keySet().toArray(new String[0]));
		this.returnFields = returnFields;
	}

	/** The share (0 to 1) of the document's terms a match must have. */
	public SimDocRequest similarity(String similarity) {
		percentTermsToMatch(Float.parseFloat(similarity));
		return this;
	}

	/** The most terms of the document that the comparison uses. */
	public SimDocRequest maxLength(int maxLength) {
		maxQueryTerms(maxLength);
		return this;
	}

	/** Stored fields each hit returns. */
	public String[] returnFields() {
		return returnFields;
	}
}

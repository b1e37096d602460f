package com.selnotix.elasticsearch.rest.query;

/**
 * The search box's combination of query string, near-span and phrase: a bool of should clauses,
 * any of which matches. coordBase tunes the plug-in's scoring and is not sent.
 */
public class OneSearchBoolQuery extends BoolQuery {

	public OneSearchBoolQuery coordBase(float coordBase) {
		return this;
	}
}

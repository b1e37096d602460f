package com.selnotix.elasticsearch.rest.search.aggregations;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a terms aggregation: its buckets in the order the server gave.
 */
public class TermsAggregation {

	private final List<Bucket> buckets = new ArrayList<Bucket>();

	public List<Bucket> getBuckets() {
		return buckets;
	}
}

package com.selnotix.elasticsearch.rest.search.aggregations;

/**
 * One value of a terms aggregation and the number of documents holding it.
 */
public class Bucket {

	private final String key;

	private final int docCount;

	public Bucket(String key, int docCount) {
		this.key = key;
		this.docCount = docCount;
	}

	public String getKey() {
		return key;
	}

	public int getDocCount() {
		return docCount;
	}
}

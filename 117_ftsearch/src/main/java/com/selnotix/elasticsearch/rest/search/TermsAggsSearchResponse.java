/*
 * Reads a search answer that carries terms aggregations. It reads the hits as SearchResponse does,
 * then each named aggregation's buckets as a key and a document count. aggregations stays null
 * when the answer has none.
 */
package com.selnotix.elasticsearch.rest.search;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.elasticsearch.rest.search.aggregations.Bucket;
import com.selnotix.elasticsearch.rest.search.aggregations.TermsAggregation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A search answer with terms aggregations: name -> its buckets.
 */
public class TermsAggsSearchResponse extends SearchResponse {

	private Map<String, TermsAggregation> aggregations;

	public Map<String, TermsAggregation> getAggregations() {
		return aggregations;
	}

	/**
	 * Hides SearchResponse.fromJson, so calling fromJson through this class returns the subtype
	 * with aggregations filled.
	 */
	public static TermsAggsSearchResponse fromJson(JSONObject answer) {
		TermsAggsSearchResponse resp = new TermsAggsSearchResponse();
		resp.readHits(answer);
		JSONObject aggs = answer.getJSONObject("aggregations");
		if (aggs != null) {
			resp.aggregations = new LinkedHashMap<String, TermsAggregation>();
			for (String name : aggs.keySet()) {
				TermsAggregation agg = new TermsAggregation();
				// Every entry under aggregations must be an object; one without a buckets array
				// gives an aggregation with no buckets.
				JSONArray buckets = aggs.getJSONObject(name).getJSONArray("buckets");
				if (buckets != null) {
					for (int i = 0; i < buckets.size(); i++) {
						JSONObject b = buckets.getJSONObject(i);
						// The key is read as a string, so a numeric term comes back as its text,
						// e.g. 7 as "7"; doc_count is read as an int.
						agg.getBuckets().add(new Bucket(b.getString("key"), b.getIntValue("doc_count")));
					}
				}
				resp.aggregations.put(name, agg);
			}
		}
		return resp;
	}
}

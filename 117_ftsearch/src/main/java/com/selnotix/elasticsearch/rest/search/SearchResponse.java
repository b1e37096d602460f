/*
 * Turns a search answer, already parsed into a fastjson JSONObject, into typed hits. fromJson
 * creates the response and calls readHits, which fills a Hits holder with the total and one
 * SearchHit per entry of hits.hits. TermsAggsSearchResponse reuses readHits and then reads the
 * aggregations. When the answer has no "hits" object, getHits stays null.
 */
package com.selnotix.elasticsearch.rest.search;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The hits of a search, read from the server's answer.
 */
public class SearchResponse {

	private Hits hits;

	public Hits getHits() {
		return hits;
	}

	public void setHits(Hits hits) {
		this.hits = hits;
	}

	/** The total and the hits of this page. */
	public static class Hits {

		/**
		 * Null when hits.total is missing or is neither an object nor a number.
		 */
		private TotalHits totalHits;

		private SearchHit[] hits;

		public TotalHits getTotalHits() {
			return totalHits;
		}

		public SearchHit[] getHits() {
			return hits;
		}
	}

	/** How many documents matched. */
	public static class TotalHits {

		private final long value;

		public TotalHits(long value) {
			this.value = value;
		}

		public long getValue() {
			return value;
		}
	}

	/**
	 * Reads "hits" of a search answer: hits.total (a number, or {"value": n}) and each hit's
	 * _id, _score, _source and highlight.
	 */
	protected void readHits(JSONObject answer) {
		JSONObject h = answer.getJSONObject("hits");
		if (h == null) {
			return;
		}
		Hits result = new Hits();
		Object total = h.get("total");
		// total may be an object carrying value or a bare number, and both become a TotalHits,
		// e.g. {"value":42} and 42 each give 42.
		if (total instanceof JSONObject) {
			// getLongValue gives 0 when the object has no value.
			result.totalHits = new TotalHits(((JSONObject) total).getLongValue("value"));
		} else if (total instanceof Number) {
			result.totalHits = new TotalHits(((Number) total).longValue());
		}
		JSONArray list = h.getJSONArray("hits");
		// A missing hits list gives an empty array, so callers can loop over it without a null
		// check.
		result.hits = new SearchHit[list == null ? 0 : list.size()];
		for (int i = 0; i < result.hits.length; i++) {
			JSONObject o = list.getJSONObject(i);
			SearchHit hit = new SearchHit();
			hit.setId(o.getString("_id"));
			// getFloat gives null for a missing or null _score.
			hit.setScore(o.getFloat("_score"));
			JSONObject source = o.getJSONObject("_source");
			// A missing _source gives an empty map, never null.
			hit.setSource(source == null ? new LinkedHashMap<String, Object>() : source.getInnerMap());
			JSONObject hl = o.getJSONObject("highlight");
			if (hl != null) {
				Map<String, String[]> fragments = new LinkedHashMap<String, String[]>();
				for (String field : hl.keySet()) {
					// Each highlighted field holds an array of fragment strings, which is turned
					// into a String[] for that field.
					List<String> texts = hl.getJSONArray(field).toJavaList(String.class);
					fragments.put(field, texts.toArray(new String[texts.size()]));
				}
				hit.setHighlight(fragments);
			}
			result.hits[i] = hit;
		}
		// Assigned only after every hit has been read, so a failure partway through leaves hits as
		// it was.
		this.hits = result;
	}

	public static SearchResponse fromJson(JSONObject answer) {
		SearchResponse resp = new SearchResponse();
		resp.readHits(answer);
		return resp;
	}
}

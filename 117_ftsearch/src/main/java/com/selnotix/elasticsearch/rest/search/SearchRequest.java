/*
 * Collects the parts of a search body through setters and adders and turns them into a map in
 * toMap; toString serializes that map to JSON with fastjson. Each optional part is left out of the
 * body when unset. Query, paging, source includes, highlight, score tracking and total-hit
 * tracking stay null until set. Sorts and aggregations are written only once at least one was
 * added. The query, highlight and each aggregation are converted by their own toMap when the body
 * is built, not when they were set.
 */
package com.selnotix.elasticsearch.rest.search;

import com.alibaba.fastjson.JSON;
import com.selnotix.elasticsearch.rest.query.Query;
import com.selnotix.elasticsearch.rest.search.aggregations.Agg;
import com.selnotix.elasticsearch.rest.search.sort.SortOrder;
import com.selnotix.elasticsearch.rest.source.FetchSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The body of a search: query, page, sort, returned source fields, highlight and aggregations.
 */
public class SearchRequest {

	private Query query;

	/**
	 * Boxed, so unset paging is left out of the body; setFrom(0) still writes "from": 0.
	 */
	private Integer from;

	private Integer size;

	/**
	 * Each entry is one {field: {"order": ...}}, kept in the order addSort was called, which is
	 * the order of sort priority.
	 */
	private final List<Map<String, Object>> sort = new ArrayList<Map<String, Object>>();

	private FetchSource fetchSource;

	private Highlight highlight;

	private Boolean trackScores;

	private Integer trackTotalHitsUpTo;

	/**
	 * Keyed by aggregation name; adding under a name already used replaces the earlier
	 * aggregation.
	 */
	private final Map<String, Agg> aggs = new LinkedHashMap<String, Agg>();

	public void setQuery(Query query) {
		this.query = query;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public SearchRequest addSort(String field, SortOrder order) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		// order.value() gives the text sent for the direction; a null order throws
		// NullPointerException here.
		o.put("order", order.value());
		s.put(field, o);
		sort.add(s);
		return this;
	}

	public void setFetchSource(FetchSource fetchSource) {
		this.fetchSource = fetchSource;
	}

	public void setHighlight(Highlight highlight) {
		this.highlight = highlight;
	}

	public void setTrackScores(boolean trackScores) {
		this.trackScores = trackScores;
	}

	public void setTrackTotalHitsUpTo(int trackTotalHitsUpTo) {
		this.trackTotalHitsUpTo = trackTotalHitsUpTo;
	}

	public void addAgg(String name, Agg agg) {
		aggs.put(name, agg);
	}

	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (query != null) {
			m.put("query", query.toMap());
		}
		if (from != null) {
			// A negative from or size is clamped to 0, e.g. setFrom(-5) writes "from": 0.
			m.put("from", Math.max(from, 0));
		}
		if (size != null) {
			m.put("size", Math.max(size, 0));
		}
		if (!sort.isEmpty()) {
			m.put("sort", sort);
		}
		// A FetchSource whose includes are null writes no _source key at all.
		if (fetchSource != null && fetchSource.getIncludes() != null) {
			Map<String, Object> src = new LinkedHashMap<String, Object>();
			src.put("includes", fetchSource.getIncludes());
			m.put("_source", src);
		}
		if (highlight != null) {
			m.put("highlight", highlight.toMap());
		}
		if (trackScores != null) {
			m.put("track_scores", trackScores);
		}
		if (trackTotalHitsUpTo != null) {
			// The number is sent as track_total_hits, so totals are counted exactly up to that
			// number.
			m.put("track_total_hits", trackTotalHitsUpTo);
		}
		if (!aggs.isEmpty()) {
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Agg> e : aggs.entrySet()) {
				a.put(e.getKey(), e.getValue().toMap());
			}
			m.put("aggs", a);
		}
		return m;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(toMap());
	}
}

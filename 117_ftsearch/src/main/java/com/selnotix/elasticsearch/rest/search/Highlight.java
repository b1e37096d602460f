/*
 * Holds the search-wide highlight settings and the per-field settings, and turns them into the map
 * placed under "highlight" in a search body. Each global setting is a wrapper that stays null
 * until set, so toMap writes only the settings a caller chose. The "fields" key is always written.
 * Each field's own map comes from HighlightField.toMap, in the order the fields were added.
 */
package com.selnotix.elasticsearch.rest.search;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The highlight part of a search: the fields to mark and the common tag and fragment settings.
 */
public class Highlight {

	/**
	 * Keyed by field name; adding the same field again replaces its settings but keeps its first
	 * position, as a LinkedHashMap does.
	 */
	private final Map<String, HighlightField> fields = new LinkedHashMap<String, HighlightField>();

	private Boolean requireFieldMatch;

	private List<String> preTags;

	private List<String> postTags;

	private HighlightField.Order order;

	private Integer boundaryMaxScan;

	private String boundaryChars;

	public void addHighlight(String field, HighlightField highlightField) {
		fields.put(field, highlightField);
	}

	public void setRequireFieldMatch(boolean requireFieldMatch) {
		this.requireFieldMatch = requireFieldMatch;
	}

	public void setPreTags(List<String> preTags) {
		this.preTags = preTags;
	}

	public void setPostTags(List<String> postTags) {
		this.postTags = postTags;
	}

	public void setOrder(HighlightField.Order order) {
		this.order = order;
	}

	public void setBoundaryMaxScan(int boundaryMaxScan) {
		this.boundaryMaxScan = boundaryMaxScan;
	}

	public void setBoundaryChars(String boundaryChars) {
		this.boundaryChars = boundaryChars;
	}

	/**
	 * Package-private; SearchRequest.toMap calls it to fill the "highlight" key.
	 */
	Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (requireFieldMatch != null) {
			m.put("require_field_match", requireFieldMatch);
		}
		if (preTags != null) {
			m.put("pre_tags", preTags);
		}
		if (postTags != null) {
			m.put("post_tags", postTags);
		}
		if (order != null) {
			// SCORE becomes "score" and NONE becomes "none".
			m.put("order", order.name().toLowerCase());
		}
		if (boundaryMaxScan != null) {
			m.put("boundary_max_scan", boundaryMaxScan);
		}
		if (boundaryChars != null) {
			m.put("boundary_chars", boundaryChars);
		}
		// Written even when no field was added, as an empty object.
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, HighlightField> e : fields.entrySet()) {
			f.put(e.getKey(), e.getValue().toMap());
		}
		m.put("fields", f);
		return m;
	}
}

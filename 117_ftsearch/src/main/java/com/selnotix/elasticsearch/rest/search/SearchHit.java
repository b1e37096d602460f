/*
 * A mutable holder for one hit, filled by SearchResponse.readHits. It holds the id and score from
 * the hit, the source as a map (empty, not null, when the answer has none), and highlight
 * fragments by field name, which stay null when the hit has no highlight.
 */
package com.selnotix.elasticsearch.rest.search;

import java.util.Map;

/**
 * One hit: its id, score, source fields and highlighted fragments.
 */
public class SearchHit {

	private String id;

	/**
	 * Boxed, so a hit without a score can hold null.
	 */
	private Float score;

	private Map<String, Object> source;

	private Map<String, String[]> highlight;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}

	public Map<String, Object> getSource() {
		return source;
	}

	public void setSource(Map<String, Object> source) {
		this.source = source;
	}

	public Map<String, String[]> getHighlight() {
		return highlight;
	}

	public void setHighlight(Map<String, String[]> highlight) {
		this.highlight = highlight;
	}
}

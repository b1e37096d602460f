/*
 * Holds one field's highlight settings and turns them into the map put under that field's name in
 * the highlight fields. Fragment size and fragment count are fixed at construction and always
 * written. No-match size, tags and order are written only when set.
 */
package com.selnotix.elasticsearch.rest.search;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Highlight settings of one field: fragment size, number of fragments and, when no fragment
 * matches, how much of the field's start is returned.
 */
public class HighlightField {

	public enum Order {
		NONE, SCORE;
	}

	private final int fragmentSize;

	private final int numberOfFragments;

	/**
	 * Integer rather than int, so the two-argument constructor can leave it unset and toMap then
	 * writes no "no_match_size".
	 */
	private final Integer noMatchSize;

	/**
	 * Per-field tags; when Highlight also has tags, both sets are written, each at its own level.
	 */
	private List<String> preTags;

	private List<String> postTags;

	private Order order;

	public HighlightField(int fragmentSize, int numberOfFragments) {
		// Passes null, so this form never writes a no-match size.
		this(fragmentSize, numberOfFragments, null);
	}

	public HighlightField(int fragmentSize, int numberOfFragments, Integer noMatchSize) {
		this.fragmentSize = fragmentSize;
		this.numberOfFragments = numberOfFragments;
		this.noMatchSize = noMatchSize;
	}

	public void setPreTags(List<String> preTags) {
		this.preTags = preTags;
	}

	public void setPostTags(List<String> postTags) {
		this.postTags = postTags;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("fragment_size", fragmentSize);
		m.put("number_of_fragments", numberOfFragments);
		if (noMatchSize != null) {
			m.put("no_match_size", noMatchSize);
		}
		if (preTags != null) {
			m.put("pre_tags", preTags);
		}
		if (postTags != null) {
			m.put("post_tags", postTags);
		}
		if (order != null) {
			// Lower-cased the same way as in Highlight, e.g. SCORE gives "score".
			m.put("order", order.name().toLowerCase());
		}
		return m;
	}
}

package com.selnotix.elasticsearch.rest.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of a text: the field holds at least minSubRatio of the text's space-separated words one
 * after another, in their order, with at most maxGap other words between two of them.
 */
public class SubTermsQuery extends IntervalsQuery {

	private float minSubRatio = 1f;

	private int maxGap;

	public SubTermsQuery(String field, String text) {
		super(field, text);
	}

	public SubTermsQuery analyzer(String analyzer) {
		this.analyzer = analyzer;
		return this;
	}

	public SubTermsQuery minSubRatio(float minSubRatio) {
		this.minSubRatio = minSubRatio;
		return this;
	}

	public SubTermsQuery maxGap(int maxGap) {
		this.maxGap = maxGap;
		return this;
	}

	@Override
	public Map<String, Object> toMap() {
		List<String> words = new ArrayList<String>();
		for (String w : (text == null ? "" : text).trim().split("\\s+")) {
			if (w.length() > 0) {
				words.add(w);
			}
		}
		List<Map<String, Object>> shoulds = new ArrayList<Map<String, Object>>();
		if (words.isEmpty()) {
			shoulds.add(intervals("", maxGap, true, null));
			return wrap(shoulds);
		}
		int size = Math.min(words.size(), Math.max(1, (int) Math.ceil(words.size() * minSubRatio)));
		for (int start = 0; start + size <= words.size(); start++) {
			StringBuilder sub = new StringBuilder();
			for (String w : words.subList(start, start + size)) {
				sub.append(w).append(' ');
			}
			shoulds.add(intervals(sub.toString().trim(), maxGap, true, null));
		}
		return wrap(shoulds);
	}
}

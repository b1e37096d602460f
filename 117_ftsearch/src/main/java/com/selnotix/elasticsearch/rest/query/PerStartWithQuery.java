package com.selnotix.elasticsearch.rest.query;

import java.util.Collections;
import java.util.Map;

/**
 * Text that starts the field: the words one after another, the first at most maxOffset words
 * from the field's start.
 */
public class PerStartWithQuery extends IntervalsQuery {

	private int maxOffset;

	public PerStartWithQuery(String field, String text) {
		super(field, text);
	}

	public PerStartWithQuery analyzer(String analyzer) {
		this.analyzer = analyzer;
		return this;
	}

	public PerStartWithQuery maxOffset(int maxOffset) {
		this.maxOffset = maxOffset;
		return this;
	}

	@Override
	public Map<String, Object> toMap() {
		return wrap(Collections.singletonList(intervals(text, 0, true,
				"interval.start <= " + maxOffset)));
	}
}

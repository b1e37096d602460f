package com.selnotix.elasticsearch.rest.query;

import java.util.Collections;
import java.util.Map;

/**
 * The text's words near each other: at most slop words between two of them, in order when
 * inOrder is set.
 */
public class OneSearchSpanNearQuery extends IntervalsQuery {

	private int slop;

	private boolean inOrder;

	public OneSearchSpanNearQuery(String field, String text) {
		super(field, text);
	}

	public OneSearchSpanNearQuery analyzer(String analyzer) {
		this.analyzer = analyzer;
		return this;
	}

	public OneSearchSpanNearQuery slop(int slop) {
		this.slop = slop;
		return this;
	}

	public OneSearchSpanNearQuery inOrder(boolean inOrder) {
		this.inOrder = inOrder;
		return this;
	}

	@Override
	public Map<String, Object> toMap() {
		return wrap(Collections.singletonList(intervals(text, slop, inOrder, null)));
	}
}

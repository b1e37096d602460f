/*
 * Builds a range clause on one field from up to four bounds, each set by its own method and
 * written only when non-null. Setting both gt and gte, or both lt and lte, writes both keys;
 * nothing here picks one of them.
 */
package com.selnotix.elasticsearch.rest.query;

import java.util.Map;

/**
 * range: the field lies between the bounds that are set.
 */
public class RangeQuery extends Query {

	private final String field;

	private Object gt;

	private Object gte;

	private Object lt;

	private Object lte;

	public RangeQuery(String field) {
		this.field = field;
	}

	/**
	 * A later call replaces the bound, and passing null removes it from the output.
	 */
	public RangeQuery gt(Object from) {
		this.gt = from;
		return this;
	}

	public RangeQuery gte(Object from) {
		this.gte = from;
		return this;
	}

	public RangeQuery lt(Object to) {
		this.lt = to;
		return this;
	}

	public RangeQuery lte(Object to) {
		this.lte = to;
		return this;
	}

	@Override
	public Map<String, Object> toMap() {
		// Bounds are written in the order gt, gte, lt, lte after any boost, e.g. gte(10).lt(20) on
		// field f gives {"range":{"f":{"gte":10,"lt":20}}}.
		Map<String, Object> s = settings();
		if (gt != null) {
			s.put("gt", gt);
		}
		if (gte != null) {
			s.put("gte", gte);
		}
		if (lt != null) {
			s.put("lt", lt);
		}
		if (lte != null) {
			s.put("lte", lte);
		}
		return clause("range", onField(field, s));
	}
}

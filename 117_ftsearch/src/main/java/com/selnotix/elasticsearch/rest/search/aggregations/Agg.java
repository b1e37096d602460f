/*
 * Builds the JSON form of search aggregations as nested maps. TermsAgg gathers optional settings
 * through setters that return the same object for chaining, and toMap writes only the settings
 * that were given, under a single "terms" key.
 */
package com.selnotix.elasticsearch.rest.search.aggregations;

import com.selnotix.elasticsearch.rest.search.sort.SortOrder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An aggregation of a search; toMap gives its JSON form.
 */
public abstract class Agg {

	public abstract Map<String, Object> toMap();

	/**
	 * terms: the field's values with their document counts.
	 */
	public static class TermsAgg extends Agg {

		private final String field;

		/**
		 * Boxed so that null means never set; toMap then leaves the key out.
		 */
		private Integer size;

		private Integer minDocCount;

		private Boolean showTermDocCountError;

		/**
		 * Insertion order is kept, so orders appear in the JSON in the order addOrder was called;
		 * adding the same key again replaces its direction in place.
		 */
		private final Map<String, Object> order = new LinkedHashMap<String, Object>();

		public TermsAgg(String field) {
			this.field = field;
		}

		public TermsAgg size(int size) {
			this.size = size;
			return this;
		}

		public TermsAgg minDocCount(int minDocCount) {
			this.minDocCount = minDocCount;
			return this;
		}

		public TermsAgg showTermDocCountError(boolean show) {
			this.showTermDocCountError = show;
			return this;
		}

		/** Orders the buckets, e.g. by "_key" or "_count". */
		public TermsAgg addOrder(String key, SortOrder sortOrder) {
			order.put(key, sortOrder.value());
			return this;
		}

		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> terms = new LinkedHashMap<String, Object>();
			terms.put("field", field);
			if (size != null) {
				terms.put("size", size);
			}
			if (minDocCount != null) {
				terms.put("min_doc_count", minDocCount);
			}
			if (showTermDocCountError != null) {
				terms.put("show_term_doc_count_error", showTermDocCountError);
			}
			if (!order.isEmpty()) {
				terms.put("order", order);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("terms", terms);
			return m;
		}
	}
}

/*
 * Four facet item orderings: by term or by count, ascending or descending.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain;

public enum FacetSortSpec {
	OrderTermAsc, OrderTermDesc, OrderCountAsc, OrderCountDesc

}

/*
 * Turns facet selections into query trees: facetBuildQuery makes one sub-query per selected value
 * and joins them in one CollectionQuery, while the range helpers parse a "low,high" string into GE
 * and LE bounds.
 */
package com.selnotix.kmss.third.ftsearch.utils;

import com.selnotix.kmss.spi.query.BaseQuery;
import com.selnotix.kmss.spi.query.CollectionQuery;
import com.selnotix.kmss.spi.query.CriteriaBuilder;
import com.selnotix.kmss.spi.query.SearchType;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetType;
import com.selnotix.kmss.third.ftsearch.facet.domain.SelectionOptions;

import java.util.Date;

public class CriteriaBuilderUtils {
	
	@SuppressWarnings("unchecked")
	public static BaseQuery facetBuildQuery(String fieldName, String[] params,
			SelectionOptions so, FacetType type) {
		
		CollectionQuery q = new CollectionQuery();
		// Range and date-range values are always ANDed; plain values are ANDed only under MultiAnd
		// and ORed otherwise, so values a and b give field EQ a OR field EQ b.
		for (String value : params) {
			if (type == FacetType.range) {
				q.and(buildRangeQuery(fieldName, value));
			} else if (type == FacetType.daterange) {
				q.and(buildDateRangeQuery(fieldName, value));
			} else {
				if (so == SelectionOptions.MultiAnd) {
					q.and(buildEQQuery(fieldName, value));	
					
				} else {
					q.or(buildEQQuery(fieldName, value));
					
				}
			}

		}
		return q;
	}
	
	public static BaseQuery buildEQQuery(String fieldName, String value) {
		return CriteriaBuilder.buildQuery(fieldName, SearchType.EQ, new String[]{value});
	}
	
	public static BaseQuery buildRangeQuery(String fieldName, String value) {
		// Both ends must be present, with "-" marking an open end: "10,-" yields only GE 10 and
		// "-,-" an empty CollectionQuery; a string with no comma leaves ends one element long, so
		// ends[1] throws.
		String[] ends = value.split(",");
		CollectionQuery sub = new CollectionQuery();
		if (!ends[0].equals("-"))
			sub.and(CriteriaBuilder.buildQuery(fieldName, SearchType.GE, new String[]{ends[0]}));
		if (!ends[1].equals("-"))
			sub.and(CriteriaBuilder.buildQuery(fieldName, SearchType.LE, new String[]{ends[1]}));
		return sub;
	}
	

	/**
	 * Same parsing as buildRangeQuery, but each end is turned into a Date by
	 * DateTimeUtils.StringToDate before becoming a bound.
	 */
	public static BaseQuery buildDateRangeQuery(String fieldName, String value) {
		String[] ends = value.split(",");
		CollectionQuery sub = new CollectionQuery();

		if (!ends[0].equals("-"))
			sub.and(CriteriaBuilder.buildQuery(fieldName, SearchType.GE, new Date[]{DateTimeUtils
					.StringToDate(ends[0])}));
		if (!ends[1].equals("-"))
			sub.and(CriteriaBuilder.buildQuery(fieldName, SearchType.LE, new Date[]{DateTimeUtils
					.StringToDate(ends[1])}));
		return sub;
	}
}

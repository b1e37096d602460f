/*
 * Turns selected facet values and ranges into Elasticsearch filter builders. Term selections
 * become bool filters in which each value is a term filter on the field, joined by must or should
 * depending on the selection option. Range selections become range or numeric range filters, and a
 * separate method joins filters that are already built with must. The mappers call these to build
 * the filter a selection imposes, and the request mapper calls the list form to join the filters
 * that apply to one facet.
 */
package com.selnotix.kmss.third.ftsearch.facet.engine.esimpl.mapper;

import com.selnotix.kmss.third.ftsearch.facet.domain.RangeEntry;
import com.selnotix.kmss.third.ftsearch.facet.domain.SelectionOptions;

import java.util.List;

import org.elasticsearch.index.query.BoolFilterBuilder;
import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.NumericRangeFilterBuilder;
import org.elasticsearch.index.query.RangeFilterBuilder;

/**
 * 处理facet和filter之间的关系
 *
 */
public abstract class FacetBuilderUtils {

	/**
	 * 根据选择方式构建bool and/or filter
	 * 
	 * @param so
	 * @param fieldName
	 * @param values
	 * @return
	 */
	public static FilterBuilder buildBoolFacetFilter(SelectionOptions so,
			String fieldName, List<String> values) {
		// Null or empty values yield no filter, so callers get null rather than a bool filter with
		// no clauses.
		if (values == null || values.size() == 0)
			return null;
		// Single and MultiAnd both require every value, and any other option, null included, falls
		// through to the or form. With MultiAnd and values a and b, a document must carry both
		// term a and term b.
		if (so == SelectionOptions.Single) {
			return buildBoolAndFacetFilter(fieldName, values);
		} else {
			if (so == SelectionOptions.MultiAnd) {
				return buildBoolAndFacetFilter(fieldName, values);
			} else {
				return buildBoolOrFacetFilter(fieldName, values);
			}
		}

	}

	/**
	 * 根据每个值匹配
	 * 
	 * @param fieldName
	 * @param values
	 * @return
	 */
	public static FilterBuilder buildBoolAndFacetFilter(String fieldName,
			List<String> values) {
		BoolFilterBuilder fb = FilterBuilders.boolFilter();
		for (String value : values)
			fb.must(FilterBuilders.termFilter(fieldName, value));
		return fb;
	}

	/**
	 * 只要符合其中一个值就可以匹配到
	 * 
	 * @param fieldName
	 * @param values
	 * @return
	 */
	public static FilterBuilder buildBoolOrFacetFilter(String fieldName,
			List<String> values) {
		// Only should clauses are added; in an Elasticsearch bool filter with no must clause, a
		// document passes when at least one of the terms matches.
		BoolFilterBuilder fb = FilterBuilders.boolFilter();
		for (String value : values)
			fb.should(FilterBuilders.termFilter(fieldName, value));
		return fb;
	}

	/**
	 * 用于and情况的filter
	 * 
	 * @param fbs
	 * @return
	 */
	public static FilterBuilder buildBoolAndFacetFilter(List<FilterBuilder> fbs) {
		// An empty list gives a bool filter with no clauses; the request mapper checks for an
		// empty list and passes null instead.
		BoolFilterBuilder r = FilterBuilders.boolFilter();
		for (FilterBuilder fb : fbs)
			r.must(fb);
		return r;
	}

	/**
	 * 范围filter（数字或日期）
	 * 
	 * @param fieldName
	 * @param entry
	 * @return
	 */
	public static FilterBuilder buildRangeFacetFilter(String fieldName,
			RangeEntry entry) {
		RangeFilterBuilder rfb = FilterBuilders.rangeFilter(fieldName);
		// One-sided ranges use strict bounds, while a two-sided range includes both ends. With
		// from 10 and to null, values above 10 match but 10 itself does not; with from 10 and to
		// 20, values 10 through 20 match.
		if (entry.getFrom() == null)
			rfb.lt(entry.getTo());
		else if (entry.getTo() == null)
			rfb.gt(entry.getFrom());
		else
			rfb.gte(entry.getFrom()).lte(entry.getTo());
		return rfb;
	}

	/**
	 * 用于基本类型
	 * 
	 * @param fieldName
	 * @param entry
	 * @return
	 */
	public static FilterBuilder buildNumericRangeFacetFilter(String fieldName,
			RangeEntry entry) {
		NumericRangeFilterBuilder nrfb = FilterBuilders
				.numericRangeFilter(fieldName);
		// Uses the same bound rules as the range filter above, built as a numeric range filter.
		if (entry.getFrom() == null)
			nrfb.lt(entry.getTo());
		else if (entry.getTo() == null)
			nrfb.gt(entry.getFrom());
		else
			nrfb.gte(entry.getFrom()).lte(entry.getTo());
		return nrfb;
	}

}

/*
 * Maps range and date range selections to an Elasticsearch range facet and, when a value is
 * selected, a range filter. The buckets come from FacetUtils for plain ranges and from the date
 * item strategy for date ranges. The filter is stored as a regular filter, so the request mapper
 * applies it to the other facets but not to this one, and every bucket keeps its count while one
 * of them is selected.
 */
package com.selnotix.kmss.third.ftsearch.facet.engine.esimpl.mapper.mapping;

import com.selnotix.kmss.third.ftsearch.core.KeyValue;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSelection;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetType;
import com.selnotix.kmss.third.ftsearch.facet.domain.RangeEntry;
import com.selnotix.kmss.third.ftsearch.facet.domain.dateitem.DateItemStrategy;
import com.selnotix.kmss.third.ftsearch.facet.engine.esimpl.mapper.FacetBuilderUtils;
import com.selnotix.kmss.third.ftsearch.facet.utils.FacetUtils;
import com.selnotix.kmss.third.ftsearch.mapping.facet.FacetMapping;
import com.selnotix.kmss.third.ftsearch.mapping.facet.FacetMappingBean;

import java.util.List;

import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.search.facet.FacetBuilders;
import org.elasticsearch.search.facet.range.RangeFacetBuilder;

/**
 * 处理数字范围和日期范围 facet
 *
 */
public class RangeFacetMapping extends FacetMapping {

	/**
	 * 日期facet使用
	 */
	private DateItemStrategy dateItem;

	@Override
	public boolean support(FacetType type) {
		if (type == FacetType.range || type == FacetType.daterange)
			return true;
		return false;
	}

	@Override
	public FacetMappingBean mapTo(FacetSelection selection) {
		FacetMappingBean fmb = new FacetMappingBean();
		fmb.setName(selection.getFacetName());
		// 初始化变量
		String facetName = selection.getFacetName();
		String fieldName = selection.getField().getName();
		KeyValue[] ranges = new KeyValue[0];
		RangeEntry[] res = null;
		// daterange selections need dateItem set through setDateItem first; otherwise the call
		// below throws NullPointerException.
		if (selection.getFacetType() == FacetType.range) {
			// 预设范围
			res = FacetUtils.rangeValueParser(ranges);
		} else {
			res = dateItem.generateAsRangeEntry();
		}
		// facet
		RangeFacetBuilder facetBuilder = FacetBuilders.rangeFacet(facetName)
				.field(fieldName);
		// A null from gives a bucket unbounded below up to to, and a null to gives a bucket
		// unbounded above from from; otherwise the bucket is bounded at both ends.
		for (RangeEntry e : res) {
			if (e.getFrom() == null)
				facetBuilder.addUnboundedFrom(e.getTo());
			else if (e.getTo() == null)
				facetBuilder.addUnboundedTo(e.getFrom());
			else
				facetBuilder.addRange(e.getFrom(), e.getTo());
		}
		// filter
		List<String> selectValues = selection.getSelectedValues();
		FilterBuilder filterBuilder = null;
		// Only the first selected value is parsed, and only the first entry of the parse result
		// becomes the filter, under the bound rules of buildRangeFacetFilter.
		if (selectValues != null && selectValues.size() > 0) {
			RangeEntry[] selectedEntries = FacetUtils
					.rangeValueParser(selectValues.get(0));
			filterBuilder = FacetBuilderUtils.buildRangeFacetFilter(fieldName,
					selectedEntries[0]);
		}
		fmb.setFacetBuilder(facetBuilder);
		fmb.setFilerBuilder(filterBuilder);
		return fmb;
	}

	public DateItemStrategy getDateItem() {
		return dateItem;
	}

	public void setDateItem(DateItemStrategy dateItem) {
		this.dateItem = dateItem;
	}

}

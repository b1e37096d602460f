/*
 * Maps a simple selection to a terms facet on the selection's field plus a bool filter over its
 * selected values. The filter is stored as a regular filter, so the request mapper applies it to
 * the other facets but not to this one.
 */
package com.selnotix.kmss.third.ftsearch.facet.engine.esimpl.mapper.mapping;

import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSelection;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetType;
import com.selnotix.kmss.third.ftsearch.facet.engine.esimpl.mapper.FacetBuilderUtils;
import com.selnotix.kmss.third.ftsearch.mapping.facet.FacetMapping;
import com.selnotix.kmss.third.ftsearch.mapping.facet.FacetMappingBean;

import java.util.List;

import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.search.facet.FacetBuilders;
import org.elasticsearch.search.facet.terms.TermsFacetBuilder;

/**
 * 处理term/terms的结构
 *
 */
public class SimpleFacetMapping extends FacetMapping {

	@Override
	public boolean support(FacetType type) {
		if (type == FacetType.simple)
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

		// 初始化facet
		TermsFacetBuilder facetBuilder = FacetBuilders.termsFacet(facetName)
				.field(fieldName);
		// Max size limits the number of returned terms only when the field sets one.
		if(selection.getField().getMaxSize()!=null) facetBuilder.size(selection.getField().getMaxSize());
		// 构造filter，并设置filter和facet
		List<String> selectValues = selection.getSelectedValues();
		// The field's selection option decides whether the values are joined with must or should.
		// With no selected values the filter is null, and this bean adds nothing to the other
		// facets' filters.
		FilterBuilder filterBuilder = FacetBuilderUtils.buildBoolFacetFilter(
				selection.getField().getSelectionOps(), fieldName,
				selectValues);
		fmb.setFacetBuilder(facetBuilder);
		fmb.setFilerBuilder(filterBuilder);

		return fmb;
	}

}

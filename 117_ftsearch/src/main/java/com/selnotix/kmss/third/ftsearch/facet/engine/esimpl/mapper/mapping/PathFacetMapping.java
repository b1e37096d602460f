/*
 * Maps a path-type selection to a terms facet and, once a level is selected, a term filter stored
 * as the bean's owned filter. Because the request mapper applies owned filters to every facet,
 * this one included, choosing a level narrows this facet's own counts as well as those of the
 * others.
 */
package com.selnotix.kmss.third.ftsearch.facet.engine.esimpl.mapper.mapping;

import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSelection;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetType;
import com.selnotix.kmss.third.ftsearch.mapping.facet.FacetMapping;
import com.selnotix.kmss.third.ftsearch.mapping.facet.FacetMappingBean;

import java.util.List;

import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.TermFilterBuilder;
import org.elasticsearch.search.facet.FacetBuilders;
import org.elasticsearch.search.facet.terms.TermsFacetBuilder;

public class PathFacetMapping extends FacetMapping {

	@Override
	public boolean support(FacetType type) {
		if (type == FacetType.path)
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
		String rootFacet = "";

		// 取出当前选择的层级
		List<String> selectValues = selection.getSelectedValues();
		TermsFacetBuilder facetBuilder = null;
		TermFilterBuilder filterBuilder = null;
		// Without a selection, the terms facet is built on rootFacet and no filter is made. With a
		// selection, only the first selected value is used to filter the field, and the facet is
		// built on the selection's own field.
		if (selectValues == null || selectValues.size() == 0) {
			facetBuilder = FacetBuilders.termsFacet(facetName).field(rootFacet);
		} else {
			String selectValue = selectValues.get(0);
			facetBuilder = FacetBuilders.termsFacet(facetName).field(fieldName);
			filterBuilder = FilterBuilders.termFilter(fieldName, selectValue);
		}
		// The field's max size caps the number of returned terms only when it is set.
		if(selection.getField().getMaxSize()!=null) facetBuilder.size(selection.getField().getMaxSize());
		fmb.setFacetBuilder(facetBuilder);
		fmb.setOwnedFilterBuilder(filterBuilder);

		return fmb;
	}

}

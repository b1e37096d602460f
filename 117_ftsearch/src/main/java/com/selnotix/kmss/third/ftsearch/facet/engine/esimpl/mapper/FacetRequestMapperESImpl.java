/*
 * Builds Elasticsearch facet builders for a facet request, each carrying a facet filter made from
 * the request's selections. Each selection is first turned into a mapping bean by the facet
 * mapping that the repository returns for its facet type, and the beans are keyed by facet name. A
 * facet's filter then joins with must every bean's owned filter and the regular filters of all
 * other facets, so a facet's counts are not narrowed by its own regular selection. The repository
 * must be set before either mapTo is called.
 */
package com.selnotix.kmss.third.ftsearch.facet.engine.esimpl.mapper;

import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSelection;
import com.selnotix.kmss.third.ftsearch.mapping.facet.FacetMapping;
import com.selnotix.kmss.third.ftsearch.mapping.facet.FacetMappingBean;
import com.selnotix.kmss.third.ftsearch.mapping.facet.FacetMappingRepository;
import com.selnotix.kmss.third.ftsearch.mapping.facet.FacetRequestMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.search.facet.AbstractFacetBuilder;

public class FacetRequestMapperESImpl implements FacetRequestMapper {

	/**
	 * Set through the setter; supplies the facet mapping for each facet type.
	 */
	private FacetMappingRepository repos;

	@Override
	public List<AbstractFacetBuilder> mapTo(FacetRequest request) {
		List<AbstractFacetBuilder> fbs = new ArrayList<AbstractFacetBuilder>();
		// Keyed by facet name, so a later selection with the same name replaces an earlier one.
		// Because HashMap order is not defined, the returned list need not follow the request's
		// order.
		Map<String, FacetMappingBean> fmbs = new HashMap<String, FacetMappingBean>();
		// 取出全部facet的mapping definition
		for (FacetSelection sel : request.getSelections()) {
			FacetMapping fm = repos.getFacetMapping(sel.getFacetType());
			FacetMappingBean fmb = fm.mapTo(sel);
			fmbs.put(fmb.getName(), fmb);
		}

		for (String outerKey : fmbs.keySet()) {
			FacetMappingBean fmb = fmbs.get(outerKey);
			AbstractFacetBuilder facetBuilder = fmb.getFacetBuilder();
			List<FilterBuilder> filterBuilders = new ArrayList<FilterBuilder>();
			for (String innerKey : fmbs.keySet()) {
				FacetMappingBean innerFmb = fmbs.get(innerKey);
				FilterBuilder filterBuilder = innerFmb.getFilerBuilder();
				// Owned filters are added for every bean, including the facet being built, so a
				// selected path level narrows its own facet as well as the others.
				if (innerFmb.getOwnedFilterBuilder() != null)
					filterBuilders.add(innerFmb.getOwnedFilterBuilder());
				// Regular filters skip the facet's own bean. With simple facets A selecting x and
				// B selecting y, A's facet filter holds only the term filter for y, and B's holds
				// only the one for x.
				if (!innerFmb.getName().equals(fmb.getName())
						&& filterBuilder != null)
					filterBuilders.add(filterBuilder);
			}
			// When no filters apply, null is set as the facet filter instead of an empty bool
			// filter.
			FilterBuilder unionFilterBuiler = filterBuilders.size() == 0 ? null
					: FacetBuilderUtils.buildBoolAndFacetFilter(filterBuilders);
			facetBuilder.facetFilter(unionFilterBuiler);
			fbs.add(facetBuilder);
		}
		return fbs;
	}

	@Override
	public AbstractFacetBuilder mapTo(String facetName, FacetRequest request) {
		Map<String, FacetMappingBean> fmbs = new HashMap<String, FacetMappingBean>();
		// 取出全部facet的mapping definition
		for (FacetSelection sel : request.getSelections()) {
			FacetMapping fm = repos.getFacetMapping(sel.getFacetType());
			FacetMappingBean fmb = fm.mapTo(sel);
			fmbs.put(fmb.getName(), fmb);
		}
		// facetName must match the name of a selected facet; otherwise get returns null and the
		// next line throws NullPointerException.
		FacetMappingBean fmb = fmbs.get(facetName);
		AbstractFacetBuilder facetBuilder = fmb.getFacetBuilder();
		List<FilterBuilder> filterBuilders = new ArrayList<FilterBuilder>();
		for (String innerKey : fmbs.keySet()) {
			FacetMappingBean innerFmb = fmbs.get(innerKey);
			FilterBuilder filterBuilder = innerFmb.getFilerBuilder();
			if (innerFmb.getOwnedFilterBuilder() != null)
				filterBuilders.add(innerFmb.getOwnedFilterBuilder());
			if (!innerFmb.getName().equals(fmb.getName()) && filterBuilder != null)
				filterBuilders.add(filterBuilder);
		}
		FilterBuilder unionFilterBuiler = filterBuilders.size() == 0 ? null
				: FacetBuilderUtils.buildBoolAndFacetFilter(filterBuilders);
		facetBuilder.facetFilter(unionFilterBuiler);

		return facetBuilder;
	}

	public FacetMappingRepository getRepos() {
		return repos;
	}

	public void setRepos(FacetMappingRepository repos) {
		this.repos = repos;
	}

}

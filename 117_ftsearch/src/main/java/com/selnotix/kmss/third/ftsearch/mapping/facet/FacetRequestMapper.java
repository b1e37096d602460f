/*
 * Declares conversion of a facet request into Elasticsearch facet builders, either as a list or as
 * a single builder under a given name.
 */
package com.selnotix.kmss.third.ftsearch.mapping.facet;

import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;

import java.util.List;

import org.elasticsearch.search.facet.AbstractFacetBuilder;

public interface FacetRequestMapper {
    public List<AbstractFacetBuilder> mapTo(FacetRequest facetRequest);

    /**
     * @作用描述:转化成一个 AbstractFacetBuilder
     * @param facetRequest
     * @return
     */
    public AbstractFacetBuilder mapTo(String name, FacetRequest facetRequest);
}

/*
 * Facet search operations keyed by a schema name: build a request from a schema and main facet
 * value, search the root facet, run a filtered search, or list the items of one facet.
 */
package com.selnotix.kmss.third.ftsearch.facet.service;

import com.selnotix.kmss.third.ftsearch.facet.domain.FacetItem;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetResult;

import java.util.List;

public interface FacetService {
	
	FacetRequest openFacetSchema(String facetSchema, String mainFacetValue);
	
	FacetResult openRootFacet(String facetSchema,FacetRequest request);
	
	FacetResult search(String facetSchema, String mainFacetValue,FacetRequest request);
	
	List<FacetItem> listFacetItems(String facetSchema,String facetname, String mainFacetValue,FacetRequest request);

}

/*
 * Facet search contract using untyped expression-block maps. It covers opening a facet schema or
 * its root facet, running a facet search, listing facet items, and a full-text search whose hits
 * come back as a Page.
 */
package com.selnotix.kmss.third.ftsearch.searcher;

import com.selnotix.kmss.third.ftsearch.facet.domain.FacetItem;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetResult;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

public interface FacetSearchService {

	public FacetRequest openFacetSchema(String facetSchema, String mainFacetValue);
	
	public FacetResult openRootFacet(String facetSchema, Map expBlocks) throws Exception;
	
	public FacetResult facetSearch(String facetSchema, String mainFacetValue, Map expBlocks) throws Exception;
	
	public Page fullTextSearch(String facetSchema, String mainFacetValue, Map expBlocks) throws Exception;

	public List<FacetItem> listFacetItems(String facetSchema, String mainFacetValue, Map expBlocks);
}

/*
 * Contract that joins facet navigation with full-text search. A facet schema is opened into a
 * FacetRequest, and its root or selected facets are evaluated together with named expression-tree
 * blocks. Result pages come from a template, its blocks, an index schema and paging info. A
 * FacetRequest can be passed alongside the paged search.
 */
package com.selnotix.kmss.third.ftsearch.searcher;

import com.selnotix.kmss.third.ftsearch.OneSearchException;
import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
import de.odysseus.el.tree.Node;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetResult;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

import java.util.List;
import java.util.Map;

public interface FacetAndFullTextService {
	
	public FacetRequest openFacetSchema(String facetSchema, String mainFacetValue);
	
	public FacetResult openRootFacet(String facetSchema, Map<String, Node> expBlocks);
	
	public FacetResult facetSearchWithFullText(String facetSchema, String mainFacetValue, FacetRequest request, Map<String, Node> expBlocks) throws OneSearchException;

	public List<Map<String, Object>> pageSearchWithFacet(String expTemplate, Map<String, Node> expBlocks, IndexSchema inSch, PageAndSortDTO pageinfo, FacetRequest facetRequest) throws OneSearchException;
}

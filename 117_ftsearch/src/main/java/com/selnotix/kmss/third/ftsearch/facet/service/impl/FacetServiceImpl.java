/*
 * Implements the facet service by building requests through builder beans fetched from the Spring
 * context and passing them to the injected _FacetService engine. openFacetSchema is the shared
 * starting point. search and listFacetItems each build a fresh request with it, then copy the
 * caller's search expression blocks and selected values onto it before calling the engine.
 * openRootFacet uses a separate builder bean and copies only the search expression blocks. Both
 * the context and the engine must be injected before any method runs.
 */
package com.selnotix.kmss.third.ftsearch.facet.service.impl;

import com.selnotix.kmss.third.ftsearch.facet.domain.FacetItem;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetResult;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSelection;
import com.selnotix.kmss.third.ftsearch.facet.domain.builder.FacetRequestBuilder;
import com.selnotix.kmss.third.ftsearch.facet.domain.builder.support.FacetSchemaFacetRequestBuilder;
import com.selnotix.kmss.third.ftsearch.facet.engine._FacetService;
import com.selnotix.kmss.third.ftsearch.facet.service.FacetService;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class FacetServiceImpl implements FacetService , ApplicationContextAware{
	
	private _FacetService _facetService;
	private ApplicationContext appCtx;
	
	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.service.FacetService#openFacetSchema(java.lang.String, java.lang.String)
	 */
	public FacetRequest openFacetSchema(String facetSchema,
			String mainFacetValue) {
		// The builder is looked up by name on every call, so setApplicationContext must already
		// have run. The bean must be a FacetSchemaFacetRequestBuilder or the cast fails.
		FacetSchemaFacetRequestBuilder frBuilder = (FacetSchemaFacetRequestBuilder)appCtx.getBean("frBuilder");
		frBuilder.setFacetSchema(facetSchema);
		frBuilder.setMainFacetValue(mainFacetValue);
		return frBuilder.toFacetRequest();
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.service.FacetService#openRootFacet(java.lang.String, com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest)
	 */
	public FacetResult openRootFacet(String facetSchema,FacetRequest request) {
		// Uses the "frBuilder2" bean, typed only as FacetRequestBuilder, to build the root-level
		// request. The caller's request contributes nothing but its search expression blocks.
		FacetRequestBuilder frBuilder = (FacetRequestBuilder)appCtx.getBean("frBuilder2");
		frBuilder.setFacetSchema(facetSchema);
		FacetRequest fr = frBuilder.toRootFacetRequest();
		fr.setSearchExpBlocks(request.getSearchExpBlocks());
		return _facetService.search(fr);
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.service.FacetService#search(java.lang.String, java.lang.String, com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest)
	 */
	public FacetResult search(String facetSchema, String mainFacetValue,FacetRequest request) {
		FacetRequest r = openFacetSchema(facetSchema,mainFacetValue);
		r.setSearchExpBlocks(request.getSearchExpBlocks());
		// Values are copied by the selection's own facet name, not by the map key. Selections with
		// null values are skipped, which leaves r's selection for that facet as the builder
		// created it.
		for(String k : request.get_selections().keySet()){
			FacetSelection selection = request.get_selections().get(k);
			if(selection.getValues()!=null){
				r.getSelection(selection.getFacetName()).setValues(Arrays.asList(selection.getValues()));
			}
		}		
		return _facetService.search(r);
	}
	
	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.service.FacetService#listFacetItems(java.lang.String, java.lang.String, java.lang.String, com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest)
	 */
	public List<FacetItem> listFacetItems(String facetSchema, String facetname,
			String mainFacetValue, FacetRequest request) {
		FacetRequest r = openFacetSchema(facetSchema,mainFacetValue);
		r.setSearchExpBlocks(request.getSearchExpBlocks());
		for(String k : request.get_selections().keySet()){
			FacetSelection selection = request.get_selections().get(k);
			if(selection.getValues()!=null){
				r.getSelection(selection.getFacetName()).setValues(Arrays.asList(selection.getValues()));
			}
		}		
		FacetResult result = _facetService.listFacetItems(facetname, r);
		// Returns the items of the first facet in the engine result; an empty facet list would
		// make get(0) throw.
		return result.getFacets().get(0).getItems();
	}

	public _FacetService get_facetService() {
		return _facetService;
	}

	public void set_facetService(_FacetService facetService) {
		_facetService = facetService;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		appCtx = applicationContext;
		
	}

}

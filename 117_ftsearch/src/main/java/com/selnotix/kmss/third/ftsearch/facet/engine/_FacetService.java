package com.selnotix.kmss.third.ftsearch.facet.engine;

import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetResult;

/**
 * 构面结果获取的接口
 * 
 */
public interface _FacetService {

	/**
	 * 获取FacetResult 
	 * 
	 * @param facetRequest
	 * @return
	 */
	FacetResult search(FacetRequest facetRequest);

	/**
	 * 获取某个FacetItem的全部条目，可能为多个页
	 * 
	 * @param facetname
	 * @param request
	 * @return
	 */
	FacetResult listFacetItems(String facetname, FacetRequest request);
}

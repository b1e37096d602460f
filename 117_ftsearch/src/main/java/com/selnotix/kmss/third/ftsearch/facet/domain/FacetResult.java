/*
 * Collects the facets of one facet query with its transaction id, elapsed time and request. Facets
 * are kept both as an ordered list and as a map by name.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacetResult extends AbstractDTO{
	/**
	 * Stays -1 until setTid is called.
	 */
	private long tid = -1L; // 事务id
	private List<Facet> facets = new ArrayList<Facet>();
	private Map<String,Facet> _facetMap = new HashMap<String,Facet>(); 
	private long time; // 耗时
	private FacetRequest request; // 分面请求参数
	
	public long getTid() {
		return tid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	
	/**
	 * Keeps the list and the map in step. A second facet with the same name replaces the first in
	 * the map, but both stay in the list.
	 */
	public void addFacet(Facet f){
		facets.add(f);
		_facetMap.put(f.getName(), f);
	}
	
	public Map<String, Facet> get_facetMap() {
		return _facetMap;
	}
	public void set_facetMap(Map<String, Facet> map) {
		_facetMap = map;
	}
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public List<Facet> getFacets() {
		return facets;
	}
	public void setFacets(List<Facet> facets) {
		this.facets = facets;
	}
	public FacetRequest getRequest() {
		return request;
	}
	public void setRequest(FacetRequest request) {
		this.request = request;
	}
	
	
	

}

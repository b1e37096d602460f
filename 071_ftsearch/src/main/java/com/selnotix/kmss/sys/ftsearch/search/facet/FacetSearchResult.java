/*
 * Collects the facet hits of one search together with paging, timing and total-hit data. addFacet
 * keeps each hit in insertion order in a list and also in a map keyed by the hit's dname.
 */
package com.selnotix.kmss.sys.ftsearch.search.facet;

import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacetSearchResult {
    
    /**
     * Stays -1 until setTid is called.
     */
    private long tid=-1;
    
    private List<FacetHit> facets=new ArrayList<FacetHit>();

	private Map<String,FacetHit> _facetMap=new HashMap<String,FacetHit>();

    private long time;
    
    private Page page;

    private long total_hits;
    
    public long getTotal_hits() {
		return total_hits;
	}

	public void setTotal_hits(long total_hits) {
		this.total_hits = total_hits;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

	/**
	 * A second hit with the same dname replaces the first one in the map, while the list keeps
	 * both; setFacets and set_facetMap each replace one collection without changing the other.
	 */
	public void addFacet(FacetHit facet) {
		this.facets.add(facet);
		this._facetMap.put(facet.getDname(), facet);
	}

	public Map<String, FacetHit> get_facetMap() {
		return _facetMap;
	}

	public void set_facetMap(Map<String, FacetHit> _facetMap) {
		this._facetMap = _facetMap;
	}

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<FacetHit> getFacets() {
		return facets;
	}

	public void setFacets(List<FacetHit> facets) {
		this.facets = facets;
	}
}

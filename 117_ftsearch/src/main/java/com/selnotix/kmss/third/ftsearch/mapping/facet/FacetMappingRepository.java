/*
 * Finds the facet mapping that handles a given facet type by asking each configured implementation
 * in list order.
 */
package com.selnotix.kmss.third.ftsearch.mapping.facet;

import com.selnotix.kmss.third.ftsearch.facet.domain.FacetType;

import java.util.List;

public class FacetMappingRepository {
    private List<FacetMapping> impls;
    
    /**
     * Returns the first implementation whose support accepts the type, so list order decides
     * overlaps; returns null when no list is set or none matches.
     */
    public FacetMapping getFacetMapping(FacetType facetType){
        if(impls ==null ) return null;
        
        for(FacetMapping impl:impls){
            if(impl.support(facetType)){
                return impl;
            }
        }
        
        return null;
    }

    public List<FacetMapping> getImpls() {
        return impls;
    }

    public void setImpls(List<FacetMapping> impls) {
        this.impls = impls;
    }
}

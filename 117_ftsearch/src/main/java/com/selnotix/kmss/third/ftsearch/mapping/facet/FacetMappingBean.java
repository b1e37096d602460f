/*
 * Carries the Elasticsearch facet builder and the filter builders produced for one facet
 * selection, plus a name. It is a plain holder whose values are filled through the constructor or
 * the setters.
 */
package com.selnotix.kmss.third.ftsearch.mapping.facet;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.search.facet.AbstractFacetBuilder;

public class FacetMappingBean extends AbstractDTO{
    private String name;
    
    private AbstractFacetBuilder facetBuilder;
    
    private FilterBuilder ownedFilterBuilder;
    
    /**
     * Filter set through the two-argument constructor or setFilerBuilder; it is stored separately
     * from ownedFilterBuilder, and nothing here links the two.
     */
    private FilterBuilder filerBuilder;
    public FacetMappingBean() {
    }
    
    /**
     * Leaves name and ownedFilterBuilder null, so callers that need them must set them afterwards.
     */
    public FacetMappingBean(AbstractFacetBuilder facetBuilder,
            FilterBuilder filerBuilder) {
        this.facetBuilder = facetBuilder;
        this.filerBuilder = filerBuilder;
    }

    public AbstractFacetBuilder getFacetBuilder() {
        return facetBuilder;
    }

    public void setFacetBuilder(AbstractFacetBuilder facetBuilder) {
        this.facetBuilder = facetBuilder;
    }

    public FilterBuilder getFilerBuilder() {
        return filerBuilder;
    }

    public void setFilerBuilder(FilterBuilder filerBuilder) {
        this.filerBuilder = filerBuilder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FilterBuilder getOwnedFilterBuilder() {
        return ownedFilterBuilder;
    }

    public void setOwnedFilterBuilder(FilterBuilder ownedFilterBuilder) {
        this.ownedFilterBuilder = ownedFilterBuilder;
    }
    
}

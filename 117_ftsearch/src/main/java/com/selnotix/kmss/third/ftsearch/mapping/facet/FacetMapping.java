/*
 * Abstract strategy for facets: support tells whether an implementation handles a facet type, and
 * mapTo turns a selection into a mapping bean.
 */
package com.selnotix.kmss.third.ftsearch.mapping.facet;

import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSelection;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetType;

public abstract class FacetMapping {

    public abstract boolean support(FacetType facetType);

    public abstract FacetMappingBean mapTo(FacetSelection facet);

}

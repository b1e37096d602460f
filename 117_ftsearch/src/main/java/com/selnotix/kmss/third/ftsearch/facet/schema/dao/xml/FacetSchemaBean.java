package com.selnotix.kmss.third.ftsearch.facet.schema.dao.xml;

import com.selnotix.kmss.third.ftsearch.facet.schema.FacetSchema;

import java.util.List;

public class FacetSchemaBean {
	
	/**
	 * Root object the XML serializer fills. Its accessors are named facetSchs, not facetSchemas.
	 */
	private List<FacetSchema> facetSchemas;

	/**
	 * @return the facetSchemas
	 */
	public List<FacetSchema> getFacetSchs() {
		return facetSchemas;
	}

	/**
	 * @param facetSchemas the facetSchemas to set
	 */
	public void setFacetSchs(List<FacetSchema> facetSchemas) {
		this.facetSchemas = facetSchemas;
	}

}

/*
 * Models a facet schema as a graph. Facets are indexed by name in _facetsMap, and the inherited
 * adjacency list groups facet fields under head items whose value is matched by
 * getFacetFieldsOfHead. setFacets fills the map, so getFacetField finds nothing until it has run.
 */
package com.selnotix.kmss.third.ftsearch.facet.schema;

import com.selnotix.kmss.third.ftsearch.commons.graph.ADJItem;
import com.selnotix.kmss.third.ftsearch.commons.graph.Graph;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacetSchema extends Graph {
	
	private String name;
	
	private IndexSchema indexSchema;
	
	private String mainFacet;
	
	private List<FacetField> facets;
	
	private Map<String, FacetField> _facetsMap = new HashMap<String, FacetField>();
	
	/**
	 * 
	 * @param headValue 头部值，通常为mainFacet 符合的值
	 * @return
	 */
	public List<FacetField> getFacetFieldsOfHead(String headValue) {
		// Every adjacency entry is cast to FacetSchemaADJItem, and another ADJItem subtype throws
		// ClassCastException. The first entry whose head value equals headValue wins, and null is
		// returned when none matches.
		for (ADJItem adjItem : adjList) {
			FacetSchemaADJItem i = (FacetSchemaADJItem) adjItem;
			if (i.getAdjItemHead().getValue().equals(headValue)) {
				// The raw-list cast hands back the link nodes as FacetField without checking each
				// element's type.
				return (List<FacetField>) (List) adjItem.getLinkNodes();
			}
		}
		return null;
	}
	
	public void setFacets(List<FacetField> facets) {
		if (_facetsMap == null) {
			_facetsMap = new HashMap<String, FacetField>(); 
		}
		// A later facet with the same name replaces the earlier one. The map is not cleared, so
		// names from a previous call remain.
		for (FacetField f: facets) {
			_facetsMap.put(f.getName(), f);
		}
		this.facets = facets;
	}
	
	public FacetField getFacetField(String fieldName) {
		if (_facetsMap == null) {
			// The map is rebuilt only when it is null; facets must then be non-null or setFacets
			// throws NullPointerException.
			_facetsMap = new HashMap<String, FacetField>();
			this.setFacets(this.facets);
		}
		return _facetsMap.get(fieldName);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<FacetField> getFacets() {
		return facets;
	}

	/**
	 * @return the indexSchema
	 */
	public IndexSchema getIndexSchema() {
		return indexSchema;
	}

	/**
	 * @param indexSchema the indexSchema to set
	 */
	public void setIndexSchema(IndexSchema indexSchema) {
		this.indexSchema = indexSchema;
	}

	/**
	 * @return the mainFacet
	 */
	public String getMainFacet() {
		return mainFacet;
	}

	/**
	 * @param mainFacet the mainFacet to set
	 */
	public void setMainFacet(String mainFacet) {
		this.mainFacet = mainFacet;
	}	
	
	
}

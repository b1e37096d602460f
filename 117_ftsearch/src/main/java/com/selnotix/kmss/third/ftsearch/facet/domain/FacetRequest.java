/*
 * Holds the settings of a facet search and its facet selections, kept by facet name in a
 * LinkedHashMap so they come back in the order first added. Adding a selection whose facet name is
 * already present replaces the earlier one but keeps its position.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.odysseus.el.tree.Node;

/**
 * A facet search: the facet schema with its index and type, the selections by facet name (in the
 * order added), the value of the main facet and the search expression blocks.
 */
public class FacetRequest {

	private String schema;

	private String index;

	private String type;

	private String mainFacetValue;

	/**
	 * Parsed expression nodes by name; null until set.
	 */
	private Map<String, Node> searchExpBlocks;

	private Map<String, FacetSelection> _selections = new LinkedHashMap<String, FacetSelection>();

	public void addSelection(FacetSelection selection) {
		_selections.put(selection.getFacetName(), selection);
	}

	public FacetSelection getSelection(String facetName) {
		return _selections.get(facetName);
	}

	public List<FacetSelection> getSelections() {
		// Returns a copy, so changing the list leaves the request unchanged; get_selections gives
		// the live map instead.
		return new ArrayList<FacetSelection>(_selections.values());
	}

	public Map<String, FacetSelection> get_selections() {
		return _selections;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMainFacetValue() {
		return mainFacetValue;
	}

	public void setMainFacetValue(String mainFacetValue) {
		this.mainFacetValue = mainFacetValue;
	}

	public Map<String, Node> getSearchExpBlocks() {
		return searchExpBlocks;
	}

	public void setSearchExpBlocks(Map<String, Node> searchExpBlocks) {
		this.searchExpBlocks = searchExpBlocks;
	}
}

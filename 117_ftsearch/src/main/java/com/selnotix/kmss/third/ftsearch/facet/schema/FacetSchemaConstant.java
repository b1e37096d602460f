/*
 * String names of the three facet types, path, simple and range, shared as interface constants.
 */
package com.selnotix.kmss.third.ftsearch.facet.schema;

public interface FacetSchemaConstant {
	
	/**
	 * Facet类型为Path
	 */
	public static final String FacetType_Path = "path";
	/**
	 * Facet类型为简单Facet
	 */
	public static final String FacetType_Simple = "simple";
	/**
	 * Facet类型为Range
	 */
	public static final String FacetType_Range = "range";
	
}

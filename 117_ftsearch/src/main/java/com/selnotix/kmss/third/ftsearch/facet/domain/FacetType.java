/*
 * Kinds of facet a schema field can have, read by FacetSelection.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain;

public enum FacetType { 
	path, simple, range,daterange
}

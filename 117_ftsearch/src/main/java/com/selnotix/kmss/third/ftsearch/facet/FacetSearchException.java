package com.selnotix.kmss.third.ftsearch.facet;

public class FacetSearchException extends Exception {

	private static final long serialVersionUID = 1L;
}

package com.selnotix.kmss.third.ftsearch.facet;

/**
 * A facet schema or facet search failed.
 */
public class FacetSearchException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacetSearchException(String message) {
		super(message);
	}

	public FacetSearchException(String message, Throwable cause) {
		super(message, cause);
	}
}

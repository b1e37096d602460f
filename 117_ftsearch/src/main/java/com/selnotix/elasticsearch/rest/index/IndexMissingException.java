package com.selnotix.elasticsearch.rest.index;

/**
 * The index a call names does not exist.
 */
public class IndexMissingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IndexMissingException(String message) {
		super(message);
	}
}

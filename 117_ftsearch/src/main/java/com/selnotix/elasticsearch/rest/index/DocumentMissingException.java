package com.selnotix.elasticsearch.rest.index;

/**
 * The document an update names does not exist.
 */
public class DocumentMissingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DocumentMissingException(String message) {
		super(message);
	}
}

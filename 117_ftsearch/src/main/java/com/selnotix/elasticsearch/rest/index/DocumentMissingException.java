package com.selnotix.elasticsearch.rest.index;

public class DocumentMissingException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}

package com.selnotix.elasticsearch.rest.index;

public class IndexMissingException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}

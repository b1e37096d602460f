package com.selnotix.elasticsearch.rest.client;

public class NoNodeAvailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}

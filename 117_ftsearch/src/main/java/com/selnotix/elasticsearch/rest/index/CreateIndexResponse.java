package com.selnotix.elasticsearch.rest.index;

/**
 * Whether the server created the index.
 */
public class CreateIndexResponse extends AcknowledgedResponse {

	public CreateIndexResponse(boolean acknowledged) {
		super(acknowledged);
	}
}

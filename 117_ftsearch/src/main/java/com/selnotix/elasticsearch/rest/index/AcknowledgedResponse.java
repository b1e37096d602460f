package com.selnotix.elasticsearch.rest.index;

/**
 * Whether the server accepted a change.
 */
public class AcknowledgedResponse {

	private final boolean acknowledged;

	public AcknowledgedResponse(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}
}

package com.selnotix.elasticsearch.rest.cluster;

/**
 * The health of the cluster: its colour and how many servers are in it.
 */
public class ClusterHealthResponse {

	public enum ClusterHealthStatus {
		GREEN, YELLOW, RED;
	}

	private final ClusterHealthStatus status;

	private final int numberOfNodes;

	public ClusterHealthResponse(ClusterHealthStatus status, int numberOfNodes) {
		this.status = status;
		this.numberOfNodes = numberOfNodes;
	}

	public ClusterHealthStatus getStatus() {
		return status;
	}

	public int getNumberOfNodes() {
		return numberOfNodes;
	}
}

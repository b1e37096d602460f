package com.selnotix.elasticsearch.rest.cluster;

public class ClusterHealthResponse {
}

package com.selnotix.elasticsearch.rest.client;

public class RestClient {
}

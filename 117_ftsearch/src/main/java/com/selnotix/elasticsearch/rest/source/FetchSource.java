package com.selnotix.elasticsearch.rest.source;

public class FetchSource {
}

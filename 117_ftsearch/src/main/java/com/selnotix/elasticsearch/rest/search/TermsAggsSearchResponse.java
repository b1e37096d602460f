package com.selnotix.elasticsearch.rest.search;

public class TermsAggsSearchResponse {
}

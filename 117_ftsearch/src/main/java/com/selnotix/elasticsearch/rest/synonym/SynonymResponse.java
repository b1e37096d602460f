package com.selnotix.elasticsearch.rest.synonym;

public class SynonymResponse {
}

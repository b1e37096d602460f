package com.selnotix.elasticsearch.rest.search.aggregations;

public class TermsAggregation {
}

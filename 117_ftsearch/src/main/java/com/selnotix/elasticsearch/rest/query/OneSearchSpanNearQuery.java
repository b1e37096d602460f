package com.selnotix.elasticsearch.rest.query;

public class OneSearchSpanNearQuery {
}

package com.selnotix.elasticsearch.rest.query;

public abstract class Query {
}

package com.selnotix.elasticsearch.rest.document;

public class DeleteByQueryRequest {
}

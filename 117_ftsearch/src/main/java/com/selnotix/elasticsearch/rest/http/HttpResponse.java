package com.selnotix.elasticsearch.rest.http;

public class HttpResponse {
}

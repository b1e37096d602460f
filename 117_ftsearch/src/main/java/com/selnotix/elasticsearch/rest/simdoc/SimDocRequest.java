package com.selnotix.elasticsearch.rest.simdoc;

public class SimDocRequest {
}

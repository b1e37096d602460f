package com.selnotix.elasticsearch.rest.json;

public class JsonObjectUtil {
}

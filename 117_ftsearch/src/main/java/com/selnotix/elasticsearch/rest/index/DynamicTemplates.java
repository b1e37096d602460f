package com.selnotix.elasticsearch.rest.index;

public class DynamicTemplates {
}

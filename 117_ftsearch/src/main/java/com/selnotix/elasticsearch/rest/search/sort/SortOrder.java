package com.selnotix.elasticsearch.rest.search.sort;

public enum SortOrder {
}

package com.selnotix.elasticsearch.rest.analysis;

public class AnalyzeToken {
}

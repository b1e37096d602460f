package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

public class CountSearchResponse {
}

package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

public enum SortOrder {
}

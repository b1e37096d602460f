package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

public class PageSearchXMLResponse {
}

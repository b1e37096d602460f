package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

public class DeleteDocument {
}

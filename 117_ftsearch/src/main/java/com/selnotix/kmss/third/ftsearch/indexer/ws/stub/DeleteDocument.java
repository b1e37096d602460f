package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

public class DeleteDocument {
}

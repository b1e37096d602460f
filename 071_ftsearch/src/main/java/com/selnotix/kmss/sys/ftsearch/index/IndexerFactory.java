package com.selnotix.kmss.sys.ftsearch.index;

public class IndexerFactory {
}

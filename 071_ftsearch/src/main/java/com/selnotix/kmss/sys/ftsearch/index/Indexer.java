package com.selnotix.kmss.sys.ftsearch.index;

public abstract class Indexer {
}

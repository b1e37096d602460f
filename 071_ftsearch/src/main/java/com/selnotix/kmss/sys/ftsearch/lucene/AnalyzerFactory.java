package com.selnotix.kmss.sys.ftsearch.lucene;

public class AnalyzerFactory {
}

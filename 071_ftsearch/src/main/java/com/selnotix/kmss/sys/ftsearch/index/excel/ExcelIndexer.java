package com.selnotix.kmss.sys.ftsearch.index.excel;

public class ExcelIndexer {
}

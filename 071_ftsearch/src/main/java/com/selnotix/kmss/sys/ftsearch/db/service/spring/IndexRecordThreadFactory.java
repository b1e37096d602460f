package com.selnotix.kmss.sys.ftsearch.db.service.spring;

public class IndexRecordThreadFactory {
}

package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

public abstract class AbstractLuceneInterceptor {
}

/*
 * Logs at debug level, then hands a value to the index object's createIndex; subclasses call
 * create.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

public class AbstractLuceneCreateInterceptor extends AbstractLuceneInterceptor {

	protected void create(Object value) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("entering create index....................");
		}
		getIndexObject().createIndex(value);
	}

}

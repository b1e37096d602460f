/*
 * Logs at debug level, then hands a value to the index object's updateIndex; subclasses call save.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

public class AbstractLuceneSaveInterceptor extends AbstractLuceneInterceptor {

	protected void save(Object value) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("entering update index....................");
		}
		getIndexObject().updateIndex(value);
	}
}

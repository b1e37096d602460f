/*
 * Logs at debug level, then hands a value to the index object's deleteIndex; subclasses call
 * delete.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

public class AbstractLuceneDeleteInterceptor extends AbstractLuceneInterceptor {

	protected void delete(Object value) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("entering delete index....................");
		}
		getIndexObject().deleteIndex(value);
	}
}

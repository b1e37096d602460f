package com.selnotix.kmss.common.dao;

/**
 * Called for each row of a query read row by row (IBaseDao.findValueIterator).
 */
public interface IteratorCallBack {

	public void exec(Object obj) throws Exception;
}

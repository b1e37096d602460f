/*
 * A unit of indexing work, run through its single index method.
 */
package com.selnotix.kmss.sys.ftsearch.db.service;

public interface IndexTask {
	public void index() throws Exception;
}

/*
 * Adds three operations to the base service contract: a string-to-string lookup, a no-argument
 * build step and a row count by name.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysFtsearchSynonymService extends IBaseService {
	public String findSynonyms(String text) throws Exception;

	public void makeResults() throws Exception;

	public int getTotalRow(String name) throws Exception;
}

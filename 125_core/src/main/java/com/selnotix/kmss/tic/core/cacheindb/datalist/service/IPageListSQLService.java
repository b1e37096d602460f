/*
 * Contract for fetching one page of rows for a request string.
 */
package com.selnotix.kmss.tic.core.cacheindb.datalist.service;

import com.sunbor.web.tag.Page;

public abstract interface IPageListSQLService {
	public abstract Page getDataListBySQL(String sqlContent, int rowsize, int pageNo) throws Exception;
}

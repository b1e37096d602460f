/*
 * Extends IBaseDao with one purge of search words recorded before a cut-off date.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.Date;

public interface ISysFtsearchWordDao extends IBaseDao {
	/**
	 * 删除版本前的搜索词
	 * @param verDate
	 */
	void clearHistorySearchWord(Date verDate);
}

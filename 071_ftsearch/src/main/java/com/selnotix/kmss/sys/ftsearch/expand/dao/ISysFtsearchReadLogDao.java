/*
 * Adds to IBaseDao a purge of search read logs older than a cut-off date.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.Date;

public interface ISysFtsearchReadLogDao extends IBaseDao {
	/**
	 * 删除版本前的搜索阅读日志
	 * @param verDate
	 */
	void clearSearchReadLog(Date verDate);
}

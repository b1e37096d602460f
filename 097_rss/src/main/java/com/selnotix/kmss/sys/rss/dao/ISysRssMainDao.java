/*
 * Marker DAO interface for RSS feed entries, adding nothing to IBaseDao.
 */
package com.selnotix.kmss.sys.rss.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysRssMainDao extends IBaseDao {
}

package com.selnotix.kmss.sys.news.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Data access of news items (SysNewsMain).
 */
public interface ISysNewsMainDao extends IBaseDao {
}

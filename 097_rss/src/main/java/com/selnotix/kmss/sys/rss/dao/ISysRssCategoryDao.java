/*
 * Marker DAO interface for RSS categories, adding nothing to IBaseDao.
 */
package com.selnotix.kmss.sys.rss.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysRssCategoryDao extends IBaseDao {
}

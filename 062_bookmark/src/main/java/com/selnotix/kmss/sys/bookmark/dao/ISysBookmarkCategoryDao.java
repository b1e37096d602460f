/*
 * DAO type for bookmark categories that adds nothing to IBaseDao.
 */
package com.selnotix.kmss.sys.bookmark.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysBookmarkCategoryDao extends IBaseDao {

}

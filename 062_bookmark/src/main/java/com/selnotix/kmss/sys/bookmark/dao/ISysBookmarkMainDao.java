/*
 * DAO for bookmarks that can also count the bookmarks pointing at one document model.
 */
package com.selnotix.kmss.sys.bookmark.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.bookmark.interfaces.ISysBookmarkModel;

public interface ISysBookmarkMainDao extends IBaseDao {

	int getMarkCountByModel(ISysBookmarkModel mainModel) throws Exception;
}

/*
 * Data access contract for search categories that adds nothing beyond the base DAO.
 */
package com.selnotix.kmss.sys.search.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysSearchCateDao extends IBaseDao {

}

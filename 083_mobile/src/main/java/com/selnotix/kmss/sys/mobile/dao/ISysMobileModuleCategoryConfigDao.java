/*
 * Data access interface for module category configuration, adding nothing to IBaseDao.
 */
package com.selnotix.kmss.sys.mobile.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysMobileModuleCategoryConfigDao extends IBaseDao {

}

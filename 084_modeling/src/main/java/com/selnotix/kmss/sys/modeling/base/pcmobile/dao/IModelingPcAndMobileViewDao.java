/*
 * Typed DAO for PC-and-mobile views, adding nothing to IBaseDao.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IModelingPcAndMobileViewDao extends IBaseDao {

}

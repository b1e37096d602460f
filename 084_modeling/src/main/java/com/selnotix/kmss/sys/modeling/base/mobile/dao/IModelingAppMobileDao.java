/*
 * Declares the mobile app configuration DAO, with only the operations inherited from the base DAO.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IModelingAppMobileDao extends IBaseDao {
}

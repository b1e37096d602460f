/*
 * DAO contract for navigation records; it adds nothing to IBaseDao.
 */
package com.selnotix.kmss.sys.modeling.base.profile.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IModelingAppNavDao extends IBaseDao{

}

/*
 * An empty DAO interface whose whole contract is inherited from IBaseDao.
 */
package com.selnotix.kmss.sys.unit.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmImissiveUnitCategoryDao extends IBaseDao {

}

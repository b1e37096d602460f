/*
 * Empty DAO interface whose whole contract is inherited from IBaseDao.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripCountryDao extends IBaseDao {

}

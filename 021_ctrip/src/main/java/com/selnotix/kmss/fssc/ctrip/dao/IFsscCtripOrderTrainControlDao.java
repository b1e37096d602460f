/*
 * Declares no members; every data access method comes from IBaseDao.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripOrderTrainControlDao extends IBaseDao {

}

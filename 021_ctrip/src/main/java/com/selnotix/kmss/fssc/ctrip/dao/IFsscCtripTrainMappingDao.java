/*
 * Empty DAO interface; all of its operations come from IBaseDao.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripTrainMappingDao extends IBaseDao {

}

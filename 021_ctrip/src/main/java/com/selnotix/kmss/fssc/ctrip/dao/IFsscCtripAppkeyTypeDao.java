/*
 * Marker DAO interface; all persistence methods come from IBaseDao.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripAppkeyTypeDao extends IBaseDao{

}

/*
 * Declares no methods; every operation is inherited from IBaseDao.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripAppMessageDao extends IBaseDao{

}

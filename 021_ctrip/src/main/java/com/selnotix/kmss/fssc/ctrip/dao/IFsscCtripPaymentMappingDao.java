/*
 * Marker interface whose whole persistence contract is inherited from IBaseDao.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripPaymentMappingDao extends IBaseDao {

}

/*
 * DAO interface adding nothing beyond the operations IBaseDao declares.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripOrderFlightRefundInfoDao extends IBaseDao {

}

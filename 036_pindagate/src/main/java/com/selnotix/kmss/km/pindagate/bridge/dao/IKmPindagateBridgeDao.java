/*
 * Data-access contract for bridge records, adding nothing beyond the inherited base DAO.
 */
package com.selnotix.kmss.km.pindagate.bridge.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmPindagateBridgeDao extends IBaseDao {

}

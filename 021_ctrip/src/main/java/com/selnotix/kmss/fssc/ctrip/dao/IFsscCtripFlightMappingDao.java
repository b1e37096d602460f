/*
 * Marker DAO type; its methods are exactly those of IBaseDao.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripFlightMappingDao extends IBaseDao {

}

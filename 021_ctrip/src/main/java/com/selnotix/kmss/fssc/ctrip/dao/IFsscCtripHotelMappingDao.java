/*
 * Empty extension of IBaseDao with no methods of its own.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripHotelMappingDao extends IBaseDao {

}

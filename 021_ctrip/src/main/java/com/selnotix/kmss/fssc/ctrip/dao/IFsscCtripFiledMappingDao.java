/*
 * Declares no members of its own, relying entirely on IBaseDao.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripFiledMappingDao extends IBaseDao {

}

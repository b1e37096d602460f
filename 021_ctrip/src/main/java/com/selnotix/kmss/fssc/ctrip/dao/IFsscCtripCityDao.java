/*
 * Adds nothing to IBaseDao; callers use only its inherited methods.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripCityDao extends IBaseDao {

}

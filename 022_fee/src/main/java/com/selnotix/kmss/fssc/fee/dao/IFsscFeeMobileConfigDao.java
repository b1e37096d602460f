/*
 * An empty interface; mobile configuration access is inherited from IBaseDao.
 */
package com.selnotix.kmss.fssc.fee.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscFeeMobileConfigDao extends IBaseDao {

}

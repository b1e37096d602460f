/*
 * Marker DAO interface declaring no methods beyond those inherited from IBaseDao.
 */
package com.selnotix.kmss.tic.core.sync.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ITicCoreSyncJobDao extends IBaseDao {
    
}

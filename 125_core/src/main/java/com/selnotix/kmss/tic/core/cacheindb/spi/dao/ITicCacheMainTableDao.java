/*
 * Data access for cache main-table records: wipes all of them or fetches one by its conditions
 * UUID, on top of IBaseDao.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheMainTable;

public interface ITicCacheMainTableDao extends IBaseDao {

    /**
     * 清理缓存数据
     * @throws Exception
     */
    public void clearData() throws Exception;

    public TicCacheMainTable findByUuId(String fdConditionsUuid) throws Exception;
}

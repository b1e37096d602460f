/*
 * Service layer over cache main-table records, with the same clear-all and find-by-conditions-UUID
 * calls as its DAO, alongside IBaseService.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheMainTable;

public interface ITicCacheMainTableService extends IBaseService {

    /**
     * 清理缓存数据
     * @throws Exception
     */
    public void clearData() throws Exception;

    public TicCacheMainTable findByUuId(String fdConditionsUuid) throws Exception;
}

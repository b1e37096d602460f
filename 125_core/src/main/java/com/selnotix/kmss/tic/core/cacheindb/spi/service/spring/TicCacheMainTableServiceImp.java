/*
 * Service for the per-UUID cache status records, passing clearData and findByUuId to the base
 * class's DAO cast to ITicCacheMainTableDao; other operations are inherited from BaseServiceImp.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.core.cacheindb.spi.dao.ITicCacheMainTableDao;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheMainTable;
import com.selnotix.kmss.tic.core.cacheindb.spi.service.ITicCacheMainTableService;

public class TicCacheMainTableServiceImp extends BaseServiceImp implements ITicCacheMainTableService{
    
    @Override
    public void clearData() throws Exception {
        ((ITicCacheMainTableDao)getBaseDao()).clearData();
    }

    @Override
    public TicCacheMainTable findByUuId(String fdConditionsUuid) throws Exception {
        return ((ITicCacheMainTableDao)getBaseDao()).findByUuId(fdConditionsUuid);
    }
}

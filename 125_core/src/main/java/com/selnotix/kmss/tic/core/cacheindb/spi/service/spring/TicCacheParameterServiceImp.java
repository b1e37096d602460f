/*
 * Service for stored cache parameters, passing clearData and findByUuId to the base class's DAO
 * cast to ITicCacheParameterDao; other operations, such as the add used when scheduling, are
 * inherited from BaseServiceImp.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.core.cacheindb.spi.dao.ITicCacheParameterDao;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheParameter;
import com.selnotix.kmss.tic.core.cacheindb.spi.service.ITicCacheParameterService;

public class TicCacheParameterServiceImp extends BaseServiceImp implements ITicCacheParameterService{
    @Override
    public void clearData() throws Exception {
        ((ITicCacheParameterDao)getBaseDao()).clearData();
    }

    @Override
    public TicCacheParameter findByUuId(String fdConditionsUuid) throws Exception {
        return ((ITicCacheParameterDao)getBaseDao()).findByUuId(fdConditionsUuid);
    }
}

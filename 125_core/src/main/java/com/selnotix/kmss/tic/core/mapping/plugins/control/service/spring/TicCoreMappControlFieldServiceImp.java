/*
 * Service implementation that forwards clearData to its base DAO. That DAO must be an
 * ITicCoreMappControlFieldDao, or the cast throws ClassCastException.
 */
package com.selnotix.kmss.tic.core.mapping.plugins.control.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.core.mapping.plugins.control.dao.ITicCoreMappControlFieldDao;
import com.selnotix.kmss.tic.core.mapping.plugins.control.service.ITicCoreMappControlFieldService;

public class TicCoreMappControlFieldServiceImp extends BaseServiceImp implements ITicCoreMappControlFieldService{

    public void clearData() throws Exception {
        ((ITicCoreMappControlFieldDao) getBaseDao()).clearData();
    }

}

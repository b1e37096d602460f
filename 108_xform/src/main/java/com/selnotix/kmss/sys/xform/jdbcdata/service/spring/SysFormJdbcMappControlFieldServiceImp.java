/*
 * The only thing this service adds to BaseServiceImp is clearData, which hands the work to its
 * DAO.
 */
package com.selnotix.kmss.sys.xform.jdbcdata.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormJdbcMappControlFieldDao;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcMappControlFieldService;

public class SysFormJdbcMappControlFieldServiceImp extends BaseServiceImp implements ISysFormJdbcMappControlFieldService {

    /**
     * Casts the base DAO, so the DAO wired into this service must implement
     * ISysFormJdbcMappControlFieldDao or the call fails with ClassCastException; nothing here
     * catches DAO exceptions.
     */
    @Override
    public void clearData() throws Exception{
        ((ISysFormJdbcMappControlFieldDao)getBaseDao()).clearData();
    }
}

package com.selnotix.kmss.sys.xform.jdbcdata.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.jdbcdata.dao.ISysFormJdbcMappControlFieldDao;
import com.selnotix.kmss.sys.xform.jdbcdata.service.ISysFormJdbcMappControlFieldService;

public class SysFormJdbcMappControlFieldServiceImp extends BaseServiceImp implements ISysFormJdbcMappControlFieldService {

    @Override
    public void clearData() throws Exception{
        ((ISysFormJdbcMappControlFieldDao)getBaseDao()).clearData();
    }
}

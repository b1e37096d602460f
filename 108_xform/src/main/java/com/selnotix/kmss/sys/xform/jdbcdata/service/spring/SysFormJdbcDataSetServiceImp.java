package com.selnotix.kmss.sys.xform.jdbcdata.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetService;

public class SysFormJdbcDataSetServiceImp extends BaseServiceImp implements ISysFormJdbcDataSetService{

}

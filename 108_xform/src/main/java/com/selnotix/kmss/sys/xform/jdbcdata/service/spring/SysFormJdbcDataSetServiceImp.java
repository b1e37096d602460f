/*
 * Exposes the maindata SysFormJdbcDataSetServiceImp from this package under
 * ISysFormJdbcDataSetService, inheriting all of it and adding nothing.
 */
package com.selnotix.kmss.sys.xform.jdbcdata.service.spring;

import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetService;

public class SysFormJdbcDataSetServiceImp extends com.selnotix.kmss.sys.xform.maindata.service.spring.SysFormJdbcDataSetServiceImp implements ISysFormJdbcDataSetService{

}

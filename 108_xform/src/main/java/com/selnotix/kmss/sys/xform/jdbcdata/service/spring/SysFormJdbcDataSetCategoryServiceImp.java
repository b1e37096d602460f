/*
 * Binds ISysFormJdbcDataSetCategoryService to the behavior inherited from BaseServiceImp and
 * declares no members of its own.
 */
package com.selnotix.kmss.sys.xform.jdbcdata.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;

public class SysFormJdbcDataSetCategoryServiceImp extends BaseServiceImp implements ISysFormJdbcDataSetCategoryService{

}

/*
 * Category service for JDBC data sets. It adds nothing of its own and takes all of its behaviour
 * from the simple-category base service.
 */
package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;

public class SysFormJdbcDataSetCategoryServiceImp extends SysSimpleCategoryServiceImp implements ISysFormJdbcDataSetCategoryService {


}

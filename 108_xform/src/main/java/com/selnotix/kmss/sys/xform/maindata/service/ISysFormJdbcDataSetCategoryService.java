/*
 * Base-service contract for JDBC data-set categories, adding nothing to IBaseService.
 */
package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysFormJdbcDataSetCategoryService extends IBaseService {

}

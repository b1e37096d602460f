/*
 * Category property service that adds no operations beyond IBaseService.
 */
package com.selnotix.kmss.sys.category.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysCategoryPropertyService extends IBaseService {

}

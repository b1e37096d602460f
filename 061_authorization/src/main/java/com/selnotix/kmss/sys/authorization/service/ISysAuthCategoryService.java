package com.selnotix.kmss.sys.authorization.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 权限区分类
 * 
 *
 */
public interface ISysAuthCategoryService extends IBaseService {

}

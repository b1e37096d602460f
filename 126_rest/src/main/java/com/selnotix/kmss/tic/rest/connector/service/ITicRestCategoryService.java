package com.selnotix.kmss.tic.rest.connector.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 数据接入分类
 */
public interface ITicRestCategoryService extends IBaseService {

}

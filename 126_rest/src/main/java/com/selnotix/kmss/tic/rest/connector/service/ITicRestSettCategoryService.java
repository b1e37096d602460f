package com.selnotix.kmss.tic.rest.connector.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 数据接入-配置分类
 */
public interface ITicRestSettCategoryService extends IBaseService {

}

package com.selnotix.kmss.tic.rest.connector.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.rest.connector.service.ITicRestSettCategoryService;

/**
 * 数据接入-配置分类
 *
 */
public class TicRestSettCategoryServiceImp extends BaseServiceImp implements ITicRestSettCategoryService {

}

package com.selnotix.kmss.tic.rest.connector.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.rest.connector.service.ITicRestCategoryService;

/**
 * 数据接入分类
 */
public class TicRestCategoryServiceImp extends BaseServiceImp implements ITicRestCategoryService {

}

package com.selnotix.kmss.sys.task.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 分类管理 服务类
 */
public interface ISysTaskCategoryService extends IBaseService {

}

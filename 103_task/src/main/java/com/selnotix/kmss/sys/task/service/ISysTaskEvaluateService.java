package com.selnotix.kmss.sys.task.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 任务评价 服务类
 */
public interface ISysTaskEvaluateService extends IBaseService {
}

package com.selnotix.kmss.sys.task.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 逾期裁决 服务类
 */
public interface ISysTaskOverruleService extends IBaseService {

}

package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 模块分类统计信息过滤器 服务类
 */
public interface IKmsEvaluateModuleCateFilterService extends IBaseService {

}

package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 模块分类评测指标 服务类
 */
public interface IKmsEvaluateModuleCateCountService extends IBaseService {

}

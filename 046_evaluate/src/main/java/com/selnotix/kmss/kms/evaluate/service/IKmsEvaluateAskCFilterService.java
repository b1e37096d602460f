package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 提问统计信息过滤器 服务类
 */
public interface IKmsEvaluateAskCFilterService extends IBaseService {

}

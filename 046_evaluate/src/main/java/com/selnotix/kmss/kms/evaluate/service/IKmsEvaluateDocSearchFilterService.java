package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 查询文档信息过滤器 服务类
 */
public interface IKmsEvaluateDocSearchFilterService extends IBaseService {

}

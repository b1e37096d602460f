package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 文档统计信息过滤器 服务类
 */
public interface IKmsEvaluateDocFilterService extends IBaseService {

}

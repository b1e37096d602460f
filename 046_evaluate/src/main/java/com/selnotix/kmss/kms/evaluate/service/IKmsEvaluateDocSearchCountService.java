package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 查询文档来源 服务类
 */
public interface IKmsEvaluateDocSearchCountService extends IBaseService {

}

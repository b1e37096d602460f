package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 文档评测指标 服务类
 */
public interface IKmsEvaluateDocCountService extends IBaseService {

}

package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 个人评测指标 服务类
 */
public interface IKmsEvaluatePersonalCountService extends IBaseService {

}

package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 文档月度信息 服务类
 */
public interface IKmsEvaluateDocMonthCountService extends IBaseService {

}

package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 个人月度信息 服务类
 */
public interface IKmsEvaluatePersonMonthCountService extends IBaseService {

}

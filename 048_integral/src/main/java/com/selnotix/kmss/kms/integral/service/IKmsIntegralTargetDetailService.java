package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 积分目标明细 Service接口
 * 
 */
public interface IKmsIntegralTargetDetailService extends IBaseService {

}

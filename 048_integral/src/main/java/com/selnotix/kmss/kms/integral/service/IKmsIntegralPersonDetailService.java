package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 用户积分明细 Service接口
 * 
 */
public interface IKmsIntegralPersonDetailService extends IBaseService {

}

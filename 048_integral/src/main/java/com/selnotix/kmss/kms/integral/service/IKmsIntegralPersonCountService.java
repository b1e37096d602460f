package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 人员积分 Service接口
 *
 */
public interface IKmsIntegralPersonCountService extends IBaseService {
	
	
}

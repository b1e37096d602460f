package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 部门积分 Service接口
 *
 */
public interface IKmsIntegralDeptFilterService extends IBaseService {
	
	
}

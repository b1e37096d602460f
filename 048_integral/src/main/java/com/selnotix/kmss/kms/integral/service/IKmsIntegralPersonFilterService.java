package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 个人积分 Service接口
 *
 */
public interface IKmsIntegralPersonFilterService extends IBaseService {
	
	
}

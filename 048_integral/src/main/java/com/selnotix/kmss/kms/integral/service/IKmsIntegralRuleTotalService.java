package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * KmsIntegralRuleTotal Service接口
 * 
 */
public interface IKmsIntegralRuleTotalService extends IBaseService {
	
	

}

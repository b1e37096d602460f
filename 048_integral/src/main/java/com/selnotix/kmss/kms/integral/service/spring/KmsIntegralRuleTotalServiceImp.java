package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralRuleTotalService;

/**
 * 规则变更总记录实现
 */
public class KmsIntegralRuleTotalServiceImp extends BaseServiceImp implements
		IKmsIntegralRuleTotalService {

}

package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTargetDetailService;

/**
 * 知识量被动积分详细记录的接口实现
 */
public class KmsIntegralTargetDetailServiceImp extends BaseServiceImp implements
		IKmsIntegralTargetDetailService {

}

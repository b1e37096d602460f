package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamPersonService;

/**
 * 团队积分管理类的接口实现
 */
public class KmsIntegralTeamPersonServiceImp extends BaseServiceImp implements
		IKmsIntegralTeamPersonService {

}

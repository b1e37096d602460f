package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 积分团队人员分数表   service
 *
 */
public interface IKmsIntegralTeamPersonService extends IBaseService {
	
	
}

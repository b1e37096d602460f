package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 积分团队管理   service
 *
 */
public interface IKmsIntegralTeamService extends IBaseService {
	
	
}

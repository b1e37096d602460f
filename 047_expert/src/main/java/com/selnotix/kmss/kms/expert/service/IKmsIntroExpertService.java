package com.selnotix.kmss.kms.expert.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 关联专家
 * 
 */
public interface IKmsIntroExpertService extends IBaseService {
	
}

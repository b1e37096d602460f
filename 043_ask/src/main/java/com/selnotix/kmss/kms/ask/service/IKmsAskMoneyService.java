package com.selnotix.kmss.kms.ask.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 积分账户Service接口
 */
public interface IKmsAskMoneyService extends IBaseService {
	
			
}

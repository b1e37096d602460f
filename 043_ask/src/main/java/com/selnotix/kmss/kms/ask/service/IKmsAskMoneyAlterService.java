package com.selnotix.kmss.kms.ask.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 积分明细Service接口
 */
public interface IKmsAskMoneyAlterService extends IBaseService {
	
			
}

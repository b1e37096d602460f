package com.selnotix.kmss.kms.ask.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 知识问答说明Service接口
 */
public interface IKmsAskIntroduceService extends IBaseService {
	
			
}

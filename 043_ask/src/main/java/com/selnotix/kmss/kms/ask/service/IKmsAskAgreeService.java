package com.selnotix.kmss.kms.ask.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 知识问答点赞Service接口
 */
public interface IKmsAskAgreeService extends IBaseService {
	
			
}

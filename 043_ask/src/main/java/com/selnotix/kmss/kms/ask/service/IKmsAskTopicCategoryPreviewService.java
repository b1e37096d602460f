package com.selnotix.kmss.kms.ask.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 知识问答分类浏览Service接口
 */
public interface IKmsAskTopicCategoryPreviewService extends IBaseService {
	
			
}

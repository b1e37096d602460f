package com.selnotix.kmss.kms.kmtopic.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 专题目录内容  服务类
 */
public interface IKmsKmtopicCatelogContentService extends IBaseService {
	
}

package com.selnotix.kmss.kms.kmtopic.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 专题目录  服务类
 */
public interface IKmsKmtopicCatelogService extends IBaseService {
	
}

package com.selnotix.kmss.kms.kmtopic.service;

import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;

/**
 * 专题分类  服务类
 */
public interface IKmsKmtopicCategoryService extends
		ISysSimpleCategoryService {
	
}

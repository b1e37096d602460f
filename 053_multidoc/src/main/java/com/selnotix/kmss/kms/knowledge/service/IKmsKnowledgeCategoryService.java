package com.selnotix.kmss.kms.knowledge.service;

import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;

/**
 * 知识分类服务
 */
public interface IKmsKnowledgeCategoryService extends ISysSimpleCategoryService {
}

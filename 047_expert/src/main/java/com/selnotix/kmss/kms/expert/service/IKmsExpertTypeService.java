package com.selnotix.kmss.kms.expert.service;

import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;

/**
 * 专家类别维护
 * 
 * 
 */
public interface IKmsExpertTypeService extends ISysSimpleCategoryService {

}

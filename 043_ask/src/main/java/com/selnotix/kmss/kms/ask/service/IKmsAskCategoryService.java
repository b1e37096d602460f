/*
 * Declares the category service, which adds one lookup of child categories to IBaseService.
 */
package com.selnotix.kmss.kms.ask.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;

import java.util.List;

/**
 * 知识问答分类Service接口
 */
public interface IKmsAskCategoryService extends IBaseService {
	/**
	 * Takes the generic simple-category model rather than a KmsAskCategory.
	 */
	public List<KmsAskCategory> getAllChildCategory(ISysSimpleCategoryModel model);
}

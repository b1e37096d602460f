/*
 * Serves question categories through the shared simple-category service, overriding only
 * getAllChildCategory.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.kms.ask.service.IKmsAskCategoryService;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

import java.util.List;

/**
 * 知识问答分类Service: the simple category service of the questions' categories.
 */
public class KmsAskCategoryServiceImp extends SysSimpleCategoryServiceImp implements IKmsAskCategoryService {

	@Override
	public List<KmsAskCategory> getAllChildCategory(ISysSimpleCategoryModel model) {
		try {
			return super.getAllChildCategory(model);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

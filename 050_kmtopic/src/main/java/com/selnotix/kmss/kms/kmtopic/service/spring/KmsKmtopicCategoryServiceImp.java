package com.selnotix.kmss.kms.kmtopic.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicCategory;
import com.selnotix.kmss.kms.kmtopic.service.IKmsKmtopicCategoryService;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;

import java.util.List;

/**
 * 专题分类  服务类
 */
public class KmsKmtopicCategoryServiceImp extends BaseServiceImp implements IKmsKmtopicCategoryService{

	/**
	 * Returns every category whose fdHierarchyId starts with this category's own, leaving out the
	 * category itself. Returns null when category is null.
	 */
	@Override
	public List getAllChildCategory(ISysSimpleCategoryModel category) throws Exception {
		if (category == null) {
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsKmtopicCategory.fdId !='" + category.getFdId() + "'"
				+ " and kmsKmtopicCategory.fdHierarchyId like '" + category.getFdHierarchyId() + "%' ");
		List<KmsKmtopicCategory> results = null;
		try {
			results = findList(hqlInfo);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return results;
	}
}

/*
 * Queries template categories by hierarchy to find the descendants of a given category.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplCategory;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsTemplCategoryService;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;

import java.util.List;

public class KmsKmapsTemplCategoryServiceImp extends BaseServiceImp
		implements IKmsKmapsTemplCategoryService {

	/**
	 * Returns every descendant category, meaning hierarchy ids that start with this one's,
	 * excluding the category itself. A null category gives null.
	 */
	@Override
    public List getAllChildCategory(
			ISysSimpleCategoryModel category) throws Exception {
		if (category == null)
			return null;
		HQLInfo hqlInfo = new HQLInfo();
		// Both values are concatenated into the HQL text. A hierarchy id P becomes the prefix
		// pattern 'P%'.
		hqlInfo.setWhereBlock(new StringBuilder("kmsKmapsTemplCategory.fdId !='").append(category.getFdId())
				.append("' and kmsKmapsTemplCategory.fdHierarchyId like '")
				.append(category.getFdHierarchyId()).append("%' ").toString());
		List<KmsKmapsTemplCategory> results = null;
		// Query errors are printed and then rethrown unchanged.
		try {
			results = findList(hqlInfo);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return results;
	}
}

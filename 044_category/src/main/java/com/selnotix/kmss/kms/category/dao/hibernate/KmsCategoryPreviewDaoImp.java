/*
 * Preview DAO that finds one preview record for an auth area and a category. getCategoryPreview
 * picks one of four where clauses. Each id that StringUtil.isNotNull accepts is matched by
 * equality; otherwise that column must be null. So a missing id selects rows where the column is
 * unset, not rows with any value.
 */
package com.selnotix.kmss.kms.category.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.category.model.KmsCategoryPreview;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryPreviewDaoImp;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class KmsCategoryPreviewDaoImp extends SysSimpleCategoryPreviewDaoImp {

	public SysSimpleCategoryPreviewModel getCategoryPreview(
			String authAreaId, String categoryId)
					throws Exception {
		HQLInfo hql = new HQLInfo();
		// Example: authAreaId "a1" with a null categoryId matches rows whose authAreaId is a1 and
		// whose fdCategoryId is null.
		if(StringUtil.isNotNull(authAreaId)){
			if(StringUtil.isNotNull(categoryId)){
				hql.setWhereBlock(
						"kmsCategoryPreview.authAreaId=:authAreaId and " +
								"kmsCategoryPreview.fdCategoryId=:fdCategoryId ");
				hql.setParameter("fdCategoryId", categoryId);
			}else{
				hql.setWhereBlock(
						"kmsCategoryPreview.authAreaId=:authAreaId and " +
								"kmsCategoryPreview.fdCategoryId is null ");
			}
			hql.setParameter("authAreaId", authAreaId);
		}else{
			if(StringUtil.isNotNull(categoryId)){
				hql.setWhereBlock(
						"kmsCategoryPreview.authAreaId is null and " +
								"kmsCategoryPreview.fdCategoryId=:fdCategoryId ");
				hql.setParameter("fdCategoryId", categoryId);
			}else{
				hql.setWhereBlock(
						"kmsCategoryPreview.authAreaId is null and " +
								"kmsCategoryPreview.fdCategoryId is null");
			}
		}
		// Each matching row is read as a KmsCategoryPreview through the unchecked generic list.
		List<KmsCategoryPreview> resutlList = findList(hql);

		KmsCategoryPreview kmsCategoryPreview=null;
		// Only the first returned row is used; with no match the method returns null.
		if (resutlList != null && !resutlList.isEmpty()) {
			kmsCategoryPreview =resutlList.get(0);
		}
		return kmsCategoryPreview;
	}
}

/*
 * Looks up the one KmsKmapsCategoryPre row that matches an auth-area id and a category id. Each id
 * that StringUtil.isNotNull rejects is matched against a null column instead.
 */
package com.selnotix.kmss.kms.kmaps.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.kmaps.dao.IKmsKmapsCategoryPreDao;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategoryPre;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryPreviewDaoImp;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class KmsKmapsCategoryPreDaoImp extends SysSimpleCategoryPreviewDaoImp
		implements IKmsKmapsCategoryPreDao {

	public SysSimpleCategoryPreviewModel getCategoryPreview(
			String authAreaId, String categoryId) throws Exception {
		// Four where clauses cover the combinations. For example, authAreaId "a1" with a null
		// categoryId yields authAreaId=:authAreaId and fdCategoryId is null, and binds only
		// authAreaId.
		HQLInfo hql = new HQLInfo();
		if (StringUtil.isNotNull(authAreaId)) {
			if (StringUtil.isNotNull(categoryId)) {
				hql
						.setWhereBlock("kmsKmapsCategoryPre.authAreaId=:authAreaId and kmsKmapsCategoryPre.fdCategoryId=:fdCategoryId ");
				hql.setParameter("fdCategoryId", categoryId);
			} else {
				hql
						.setWhereBlock("kmsKmapsCategoryPre.authAreaId=:authAreaId and kmsKmapsCategoryPre.fdCategoryId is null ");
			}
			hql.setParameter("authAreaId", authAreaId);
		} else {
			if (StringUtil.isNotNull(categoryId)) {
				hql
						.setWhereBlock("kmsKmapsCategoryPre.authAreaId is null and kmsKmapsCategoryPre.fdCategoryId=:fdCategoryId ");
				hql.setParameter("fdCategoryId", categoryId);
			} else {
				hql
						.setWhereBlock("kmsKmapsCategoryPre.authAreaId is null and kmsKmapsCategoryPre.fdCategoryId is null");
			}
		}
		// No ordering is set, so when several rows match, the query decides which one comes first.
		// A null or empty list gives a null result.
		List<KmsKmapsCategoryPre> resutlList = (List<KmsKmapsCategoryPre>) findList(hql);
		KmsKmapsCategoryPre kmsKmapsCategoryPre = null;
		if (resutlList != null && !resutlList.isEmpty()) {
			kmsKmapsCategoryPre = resutlList.get(0);
		}
		return kmsKmapsCategoryPre;
	}

}

/*
 * Looks up the preview record for an auth area and category pair. A value that fails
 * StringUtil.isNotNull is matched with an is null test instead of an equality parameter. It builds
 * one of four where clauses, runs it through the inherited findList and returns the first row, or
 * null if there is none.
 */
package com.selnotix.kmss.kms.kmtopic.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicCategoryPreview;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryPreviewDaoImp;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class KmsKmtopicCategoryPreviewDao extends SysSimpleCategoryPreviewDaoImp {
	public SysSimpleCategoryPreviewModel getCategoryPreview(
			String authAreaId, String categoryId)
			throws Exception {
		HQLInfo hql = new HQLInfo();
		// Example: authAreaId "a1" with no categoryId produces authAreaId=:authAreaId and
		// fdCategoryId is null, and only authAreaId is bound.
		if (StringUtil.isNotNull(authAreaId)) {
			if (StringUtil.isNotNull(categoryId)) {
				hql.setWhereBlock(
						"kmsKmtopicCategoryPreview.authAreaId=:authAreaId and kmsKmtopicCategoryPreview.fdCategoryId=:fdCategoryId ");
				hql
						.setParameter("fdCategoryId", categoryId);
			} else {
				hql.setWhereBlock(
						"kmsKmtopicCategoryPreview.authAreaId=:authAreaId and kmsKmtopicCategoryPreview.fdCategoryId is null ");
			}
			hql.setParameter("authAreaId", authAreaId);

		} else {
			if (StringUtil.isNotNull(categoryId)) {
				hql.setWhereBlock(
						"kmsKmtopicCategoryPreview.authAreaId is null and kmsKmtopicCategoryPreview.fdCategoryId=:fdCategoryId ");
				hql
						.setParameter("fdCategoryId", categoryId);
			} else {
				hql.setWhereBlock(
						"kmsKmtopicCategoryPreview.authAreaId is null and kmsKmtopicCategoryPreview.fdCategoryId is null");
			}
		}
		// Several rows may match; list order decides which one is returned, and an empty or null
		// result yields null.
		List<KmsKmtopicCategoryPreview> resutlList = findList(hql);
		KmsKmtopicCategoryPreview kmsKmtopicCategoryPreview = null;
		if (resutlList != null && !resutlList.isEmpty()) {
			kmsKmtopicCategoryPreview = resutlList.get(0);
		}

		return kmsKmtopicCategoryPreview;
	}
}

/*
 * Looks up the one preview setting that belongs to an authorization area and a category. An absent
 * argument is not a wildcard: it only matches rows whose column is null.
 */
package com.selnotix.kmss.kms.ask.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.ask.model.KmsAskTopicCategoryPreview;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryPreviewDaoImp;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * 求助分类预览设置的数据库操作
 */
public class KmsAskTopicCategoryPreviewDaoImp extends SysSimpleCategoryPreviewDaoImp {
	/**
	 * Builds one of four where clauses, so each argument either binds a parameter or requires its
	 * column to be null. For example, area "A" with no category matches only rows with authAreaId
	 * A and no category. Returns the first row found, or null when no row matches.
	 */
	@Override
	public SysSimpleCategoryPreviewModel getCategoryPreview(String authAreaId,String categoryId) throws Exception{
		HQLInfo hql= new HQLInfo();
		if (StringUtil.isNotNull(authAreaId)){
			if (StringUtil.isNotNull(categoryId)) {
				hql.setWhereBlock("kmsAskTopicCategoryPreview.authAreaId=:authAreaId and kmsAskTopicCategoryPreview.fdCategoryId=:fdCategoryId ");	
				hql.setParameter("fdCategoryId", categoryId);
			}else {
				hql.setWhereBlock("kmsAskTopicCategoryPreview.authAreaId=:authAreaId and kmsAskTopicCategoryPreview.fdCategoryId is null ");
			}
			hql.setParameter("authAreaId", authAreaId);
		}else if (StringUtil.isNotNull(categoryId)) {
			hql.setWhereBlock("kmsAskTopicCategoryPreview.authAreaId is null and kmsAskTopicCategoryPreview.fdCategoryId=:fdCategoryId ");
			hql.setParameter("fdCategoryId", categoryId);
		}else {
			hql.setWhereBlock("kmsAskTopicCategoryPreview.authAreaId is null and kmsAskTopicCategoryPreview.fdCategoryId is null");
		}
		List<KmsAskTopicCategoryPreview> resutlList=findList(hql);
		KmsAskTopicCategoryPreview kmsAskTopicCategoryPreview=null;
		if (resutlList!=null && !resutlList.isEmpty()) {
			kmsAskTopicCategoryPreview=resutlList.get(0);
		}
		return kmsAskTopicCategoryPreview;
	}
}

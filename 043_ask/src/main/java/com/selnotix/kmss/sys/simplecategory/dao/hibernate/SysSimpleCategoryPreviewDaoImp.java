/*
 * Builds one HQL condition from an area id and a category id. Each is matched by value when
 * present and by is null when blank. Returns the newest matching preview, or null if none matches.
 */
package com.selnotix.kmss.sys.simplecategory.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * 分类预览Dao：按场所ID和分类ID（为空时匹配空值）取最新的预览
 */
public class SysSimpleCategoryPreviewDaoImp extends BaseDaoImp implements
		ISysSimpleCategoryPreviewDao {

	@Override
	public SysSimpleCategoryPreviewModel getCategoryPreview(String authAreaId,
			String categoryId) throws Exception {
		String tableName = ModelUtil.getModelTableName(getModelName());
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock;
		// With no area id and category c1, the condition is authAreaId is null and
		// fdCategoryId=:fdCategoryId.
		if (StringUtil.isNotNull(authAreaId)) {
			whereBlock = tableName + ".authAreaId=:authAreaId";
			hqlInfo.setParameter("authAreaId", authAreaId);
		} else {
			whereBlock = tableName + ".authAreaId is null";
		}
		if (StringUtil.isNotNull(categoryId)) {
			whereBlock += " and " + tableName + ".fdCategoryId=:fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", categoryId);
		} else {
			whereBlock += " and " + tableName + ".fdCategoryId is null";
		}
		hqlInfo.setWhereBlock(whereBlock);
		// Newest first, so when several previews match, the one with the latest createDate is
		// returned.
		hqlInfo.setOrderBy(tableName + ".createDate desc");
		List list = findList(hqlInfo);
		return list.isEmpty() ? null : (SysSimpleCategoryPreviewModel) list.get(0);
	}
}

/*
 * Adapts the shared category-preview manager to knowledge maps: category links point to the kmaps
 * front page, and each category's document count comes from kmsKmapsMain records. ____previeQuartz
 * runs the inherited preview job with the inherited preService.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.service.spring.SysSimpleCategoryPreviewManageServiceImp;

public class KmsKmapsCategoryPreManagerServiceImp extends  SysSimpleCategoryPreviewManageServiceImp{
	private static final String KMAP_CATEGORY_URL_PART = "/kms/kmaps/?categoryId=";

	/**
	 * Appends the id to the fixed prefix, so "abc" becomes "/kms/kmaps/?categoryId=abc".
	 */
	protected String buildUrl(String templateId){
		return KMAP_CATEGORY_URL_PART.concat(templateId);
	}
	/**
	 * Counts current-version documents whose status starts with "3" and whose category hierarchy
	 * id begins with the template's own, compared through substring. For a hierarchy id of length
	 * 5 the query compares substring(...,1,5) with that id. All matching rows are loaded in order
	 * to take the list size.
	 */
	protected String calculateDocAmount(SysSimpleCategoryAuthTmpModel templateModel, String authAreaId) throws Exception {
		String fdHierarchyId = templateModel.getFdHierarchyId();
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = "kmsKmapsMain";
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append("((" + tableName + ".docIsNewVersion=1) and ");
		whereBlock.append(tableName + ".docStatus like '3%') and substring(");
		whereBlock.append(tableName + ".docCategory.fdHierarchyId,1,");
		whereBlock.append(fdHierarchyId.length() + ")='" + fdHierarchyId + "'");
		hqlInfo.setWhereBlock(whereBlock.toString());
		Integer docAmount = mainService.findList(hqlInfo).size();
		return String.valueOf(docAmount);
	}
	@Override
	public void ____previeQuartz() throws Exception {
		super.____previeQuartz(preService);
	}
}

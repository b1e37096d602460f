/*
 * Adapts the simple-category preview manager to wiki. It builds the category page link for a
 * template id and counts the wiki documents under a category for a given auth area.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.service.spring.SysSimpleCategoryPreviewManageServiceImp;

public class KmsWikiCategoryPreManagerService extends SysSimpleCategoryPreviewManageServiceImp {

	private static final String WIKI_CATEGORY_URL_PART = "/kms/wiki/?categoryId=";

	@Override
	protected String buildUrl(String templateId) {
		// For the id "t1", the result is /kms/wiki/?categoryId=t1.
		return WIKI_CATEGORY_URL_PART.concat(templateId);

	}

	@Override
	protected String calculateDocAmount(SysSimpleCategoryAuthTmpModel templateModel,String authAreaId) throws Exception {
		String fdHierarchyId = templateModel.getFdHierarchyId();
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = "kmsWikiMain";
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append("((");
		whereBlock.append(tableName + ".docIsNewVersion=1) and ");
		// Counts only current versions whose status starts with 3, in the category or any category
		// whose hierarchy id extends it. With fdHierarchyId "abc", substring(...,1,3)='abc'
		// matches every hierarchy id that begins with abc.
		whereBlock.append(tableName + ".docStatus like '3%') and substring(");
		whereBlock.append(tableName + ".docCategory.fdHierarchyId,1,");
		whereBlock.append(fdHierarchyId.length() + ")='" + fdHierarchyId + "'");
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaSpecified,authAreaId);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_NONE);
		// The amount comes from loading every matching document and taking the size of the list.
		Integer docAmount = mainService.findList(hqlInfo).size();
		return String.valueOf(docAmount);
	}

	@Override
	public void ____previeQuartz() throws Exception {
		super.____previeQuartz(preService);
	}

}

/*
 * Preview manager for topic categories that builds each category's link and counts published,
 * latest-version topics in a category's hierarchy for one auth area.
 */
package com.selnotix.kmss.kms.kmtopic.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.service.spring.SysSimpleCategoryPreviewManageServiceImp;

public class KmsKmtopicCategoryPreManagerService extends SysSimpleCategoryPreviewManageServiceImp {

	private static final String KMTOPIC_CATEGORY_URL_PART = "/kms/kmtopic/?categoryId=";

	@Override
	protected String buildUrl(String templateId) {
		// For template id "abc" this gives "/kms/kmtopic/?categoryId=abc"; a null id makes concat
		// throw.
		return KMTOPIC_CATEGORY_URL_PART.concat(templateId);
	}

	@Override
	protected String calculateDocAmount(SysSimpleCategoryAuthTmpModel templateModel, String authAreaId)
			throws Exception {
		String fdHierarchyId = templateModel.getFdHierarchyId();
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = "kmsKmtopicMain";
		StringBuffer whereBlock = new StringBuffer();
		// 如果是最新版本
		whereBlock.append("((" + tableName + ".docIsNewVersion=1) and ");
		// 状态为发布
		whereBlock.append(tableName + ".docStatus like '3%') and substring(");
		// 分类ID截取长度
		whereBlock.append(tableName + ".docCategory.fdHierarchyId,1,");
		// Prefix match: for a hierarchy id of length 8, the first 8 characters of the topic's
		// category hierarchy id must equal it, so topics in subcategories are counted too.
		whereBlock.append(fdHierarchyId.length() + ")='" + fdHierarchyId + "'");
		hqlInfo.setWhereBlock(whereBlock.toString());

		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaSpecified, authAreaId);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_NONE);
		// The matching topics are loaded as a list and its size is returned as a string.
		Integer docAmount = mainService.findList(hqlInfo).size();
		return String.valueOf(docAmount);
	}

	@Override
	public void ____previeQuartz() throws Exception {
		super.____previeQuartz(preService);
	}
}

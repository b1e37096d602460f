/*
 * Supplies the expert-specific parts of the category preview manager: category links and
 * per-category counts. The count covers experts whose type lies in the template's subtree, found
 * by a hierarchy-id prefix match. The scheduled method hands the inherited preService to the base
 * job.
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.service.spring.SysSimpleCategoryPreviewManageServiceImp;

public class KmsExpertCategoryPreManagerService extends
		SysSimpleCategoryPreviewManageServiceImp {

	private static final String EXPERT_CATEGORY_URL_PART = "/kms/expert/?categoryId=";

	@Override
	protected String buildUrl(String templateId) {
		// Category "c1" gives "/kms/expert/?categoryId=c1".
		return EXPERT_CATEGORY_URL_PART.concat(templateId);
	}

	@Override
	protected String calculateDocAmount(
			SysSimpleCategoryAuthTmpModel templateModel, String authAreaId)
			throws Exception {
		// 计算数量
		String fdHierarchyId = templateModel.getFdHierarchyId();// 模板树结构字段
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = "kmsExpertInfo";
		StringBuffer whereBlock = new StringBuffer();
		// For hierarchy id "x1x2x" of length 5 the block reads
		// substring(kmsExpertInfo.kmsExpertType.fdHierarchyId,1,5)='x1x2x', so experts of this
		// type and of all its descendants are counted.
		whereBlock.append("substring(");
		whereBlock.append(tableName + ".kmsExpertType.fdHierarchyId,1,");
		whereBlock.append(fdHierarchyId.length() + ")='" + fdHierarchyId
				+ "'");
		hqlInfo.setWhereBlock(whereBlock.toString());
		Integer docAmount=mainService.findList(hqlInfo).size();
		return String.valueOf(docAmount);
	}
	
	public void ____previeQuartz() throws Exception {
		// Passes the inherited preService to the base scheduled preview job.
		super.____previeQuartz(preService);
	}
}

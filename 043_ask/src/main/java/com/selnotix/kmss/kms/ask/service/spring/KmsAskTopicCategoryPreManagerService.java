/*
 * Adapts the shared scheduled category-preview manager to ask topics. It supplies the link prefix
 * for a category and counts the topics in a category and its descendants. The scheduled entry
 * point hands the inherited preService to the shared job.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.service.spring.SysSimpleCategoryPreviewManageServiceImp;

/**
 * 	话题分类 服务定时
 */
public class KmsAskTopicCategoryPreManagerService extends
		SysSimpleCategoryPreviewManageServiceImp {

	/**
	 * URL子路径
	 */
	private static final String ASK_CATEGORY_URL_PART = "/kms/ask/?categoryId=";

	protected String buildUrl(String templateId) {
		// Example: template id abc gives /kms/ask/?categoryId=abc.
		return ASK_CATEGORY_URL_PART.concat(templateId);
	}

	protected String calculateDocAmount(SysSimpleCategoryAuthTmpModel templateModel, String authAreaId) throws Exception {
		String fdHierarchyId = templateModel.getFdHierarchyId();
		HQLInfo hqlInfo = new HQLInfo();
		//知识库别名
		String tableName = "kmsAskTopic";
		//hql SQL
		StringBuffer whereBlock = new StringBuffer();
		// This is a prefix match on the topic's category hierarchy id, using the template's own
		// hierarchy id and its length. It counts topics in that category and any category below
		// it, taken as the size of the loaded list.
		whereBlock.append(" substring(");
		whereBlock.append(tableName + ".fdKmsAskCategory.fdHierarchyId,1,");
		whereBlock.append(fdHierarchyId.length() + ")='" + fdHierarchyId + "'");
		hqlInfo.setWhereBlock(whereBlock.toString());
		Integer docAmount = mainService.findList(hqlInfo).size();
		return String.valueOf(docAmount);

	}
	
	/**
	 * 定时主方法入口
	 * @throws Exception
	 */
	public void ____previeQuartz() throws Exception {
		// preService and mainService are inherited and must be injected before the job runs.
		super.____previeQuartz(preService);
	}
}

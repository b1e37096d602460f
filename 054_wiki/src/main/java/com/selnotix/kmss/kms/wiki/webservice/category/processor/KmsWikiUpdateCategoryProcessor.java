/*
 * Adapts the inherited update-category flow for wiki categories. It supplies a knowledge category
 * form and HQL listing category names under the request's parent. The query matches the add
 * processor's version, so both should change together to keep add and update querying the same set
 * of sibling categories.
 */
package com.selnotix.kmss.kms.wiki.webservice.category.processor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryRequest;
import com.selnotix.kmss.kms.common.webservice.processor.category.AbstractUpdateCategoryProcessor;
import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeCategoryForm;
import com.selnotix.kmss.kms.wiki.webservice.category.form.KmsWikiMaintainCategoryRequest;
import com.selnotix.kmss.util.StringUtil;

/**
 * 修改词条分类
 * 
 */
public class KmsWikiUpdateCategoryProcessor extends AbstractUpdateCategoryProcessor {

	protected IExtendForm createFormInstance() {
		return new KmsKnowledgeCategoryForm();
	}

	@Override
	protected HQLInfo buildSearchCategoryNamesByParentHQL(
			KmsMaintainCategoryRequest request) {
		// Fails with a ClassCastException if the request is not the wiki subclass.
		KmsWikiMaintainCategoryRequest req = (KmsWikiMaintainCategoryRequest) request;
		String fdParentId = req.getFdParentId();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmsKnowledgeCategory.fdName");
		// No parent ID means top-level siblings, so the where clause tests for a null parent
		// instead of binding one.
		if (StringUtil.isNotNull(fdParentId)) {
			hqlInfo.setWhereBlock(" kmsKnowledgeCategory.hbmParent.fdId  = :fdParentId ");
			hqlInfo.setParameter("fdParentId", fdParentId);
		} else {
			hqlInfo.setWhereBlock(" kmsKnowledgeCategory.hbmParent is null ");
		}
		return hqlInfo;
	}
}

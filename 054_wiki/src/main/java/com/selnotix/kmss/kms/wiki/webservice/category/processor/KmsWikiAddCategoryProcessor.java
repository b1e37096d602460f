/*
 * Fills in the wiki-specific hooks of the inherited add-category flow. It supplies a knowledge
 * category form instance and HQL that selects existing category names, either across all
 * categories or under one parent. It also checks that each request carries a name. The base class
 * decides when these hooks run and what happens to the names they return.
 */
package com.selnotix.kmss.kms.wiki.webservice.category.processor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryRequest;
import com.selnotix.kmss.kms.common.webservice.processor.category.AbstractAddCategoryProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeCategoryForm;
import com.selnotix.kmss.kms.wiki.webservice.category.form.KmsWikiMaintainCategoryRequest;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class KmsWikiAddCategoryProcessor extends AbstractAddCategoryProcessor {

	protected IExtendForm createFormInstance() {
		return new KmsKnowledgeCategoryForm();
	}

	/**
	 * Sets only the name column and no where block, so the query is not limited to any parent.
	 */
	public HQLInfo buildSearchCategoryNamesHQL() {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmsKnowledgeCategory.fdName");
		return hqlInfo;
	}

	@Override
	protected HQLInfo buildSearchCategoryNamesByParentHQL(
			KmsMaintainCategoryRequest request) {
		// Assumes every request reaching this processor is the wiki subclass; any other subtype
		// fails here with a ClassCastException.
		KmsWikiMaintainCategoryRequest req = (KmsWikiMaintainCategoryRequest) request;
		String fdParentId = req.getFdParentId();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmsKnowledgeCategory.fdName");
		// Without a parent ID the query targets top-level categories, matching rows whose parent
		// is null instead of binding a parameter.
		if (StringUtil.isNotNull(fdParentId)) {
			hqlInfo.setWhereBlock(" kmsKnowledgeCategory.hbmParent.fdId  = :fdParentId ");
			hqlInfo.setParameter("fdParentId", fdParentId);
		} else {
			hqlInfo.setWhereBlock(" kmsKnowledgeCategory.hbmParent is null ");
		}
		return hqlInfo;
	}

	@Override
	protected void validateRequests(
			KmsMaintainCategoryRequest[] kmsMaintainCategoryRequests)
			throws ValidationException {
		Map<String, String> requiredFieldMap = null;
		for (KmsMaintainCategoryRequest categoryRequest : kmsMaintainCategoryRequests) {
			KmsWikiMaintainCategoryRequest kmsWikiCategoryRequest = (KmsWikiMaintainCategoryRequest) categoryRequest;
			// A fresh map for each request keeps one request's fields out of the next check. A
			// ValidationException from the check ends the loop, so later requests are not
			// examined.
			requiredFieldMap = new HashMap<String, String>();
			requiredFieldMap.put("fdName", kmsWikiCategoryRequest.getFdName());
			// 校验必填项数据
			WSUtils.checkRequiredField(requiredFieldMap);
		}
	}
}

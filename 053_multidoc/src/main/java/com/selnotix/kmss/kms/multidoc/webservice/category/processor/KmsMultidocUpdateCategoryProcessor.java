/*
 * Supplies the multidoc-specific parts of the shared category-update processor: the category form
 * class to fill, and the query that lists existing category names under a given parent.
 */
package com.selnotix.kmss.kms.multidoc.webservice.category.processor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryRequest;
import com.selnotix.kmss.kms.common.webservice.processor.category.AbstractUpdateCategoryProcessor;
import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeCategoryForm;
import com.selnotix.kmss.kms.multidoc.webservice.category.form.KmsMultidocMaintainCategoryRequest;
import com.selnotix.kmss.util.StringUtil;

public class KmsMultidocUpdateCategoryProcessor extends AbstractUpdateCategoryProcessor {

	@Override
	protected IExtendForm createFormInstance() {
		return new KmsKnowledgeCategoryForm();
	}


	@Override
	protected HQLInfo buildSearchCategoryNamesByParentHQL(
			KmsMaintainCategoryRequest request) {
		// The cast requires callers to pass the multidoc request subtype; any other
		// KmsMaintainCategoryRequest fails here with a ClassCastException.
		KmsMultidocMaintainCategoryRequest req = (KmsMultidocMaintainCategoryRequest) request;
		
		String fdParentId = req.getFdParentId();
		HQLInfo hqlInfo =new HQLInfo();
		hqlInfo.setSelectBlock("kmsKnowledgeCategory.fdName");
		// When a parent id is given, the query lists the names of that parent's child categories
		// through a bound parameter. Otherwise it lists top-level categories, those whose parent
		// is null.
		if (StringUtil.isNotNull(fdParentId)) {
			hqlInfo.setWhereBlock(" kmsKnowledgeCategory.hbmParent.fdId  = :fdParentId ");
			hqlInfo.setParameter("fdParentId", fdParentId);
		} else {
			hqlInfo.setWhereBlock(" kmsKnowledgeCategory.hbmParent is null ");
		}
		return hqlInfo;
	}


}

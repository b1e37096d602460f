package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmEmbeddedSubFlowCategoryForm;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 嵌入子流程（及动态子流程）的分类
 */
public class LbpmEmbeddedSubFlowCategory extends SysSimpleCategoryAuthTmpModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<LbpmEmbeddedSubFlowCategoryForm> getFormClass() {
		return LbpmEmbeddedSubFlowCategoryForm.class;
	}
}

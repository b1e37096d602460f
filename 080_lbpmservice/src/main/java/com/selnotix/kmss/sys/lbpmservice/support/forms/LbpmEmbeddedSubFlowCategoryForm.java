package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlowCategory;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;

/**
 * 嵌入子流程分类表单
 */
public class LbpmEmbeddedSubFlowCategoryForm extends SysSimpleCategoryAuthTmpForm {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<LbpmEmbeddedSubFlowCategory> getModelClass() {
		return LbpmEmbeddedSubFlowCategory.class;
	}
}

/*
 * KmsHomeKnowledgeIntroCategoryForm adds nothing to SysSimpleCategoryAuthTmpForm except
 * getModelClass, which makes form-to-model conversion build a KmsHomeKnowledgeIntroCategory.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.kms.common.model.KmsHomeKnowledgeIntroCategory;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;

/**
 * 知识中心首页入口属性分类 表单
 */
public class KmsHomeKnowledgeIntroCategoryForm extends SysSimpleCategoryAuthTmpForm {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getModelClass() {
		return KmsHomeKnowledgeIntroCategory.class;
	}
}

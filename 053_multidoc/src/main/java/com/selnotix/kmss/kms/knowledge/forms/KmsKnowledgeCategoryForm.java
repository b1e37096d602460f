/*
 * Form for a knowledge category, taking all fields and behaviour from the simple category form and
 * setting only KmsKnowledgeCategory as its model.
 */
package com.selnotix.kmss.kms.knowledge.forms;

import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;

/**
 * 知识分类表单
 */
@SuppressWarnings("serial")
public class KmsKnowledgeCategoryForm extends SysSimpleCategoryAuthTmpForm {

	@Override
	public Class<KmsKnowledgeCategory> getModelClass() {
		return KmsKnowledgeCategory.class;
	}
}

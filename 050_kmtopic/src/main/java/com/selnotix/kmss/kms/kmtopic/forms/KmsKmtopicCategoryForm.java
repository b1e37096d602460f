/*
 * Binds the topic category edit page to KmsKmtopicCategory, taking all of its category fields and
 * behaviour from the parent form.
 */
package com.selnotix.kmss.kms.kmtopic.forms;

import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicCategory;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;

/**
 * 专题分类表单
 */
@SuppressWarnings("serial")
public class KmsKmtopicCategoryForm extends SysSimpleCategoryAuthTmpForm {

	@Override
	public Class<KmsKmtopicCategory> getModelClass() {
		return KmsKmtopicCategory.class;
	}
}

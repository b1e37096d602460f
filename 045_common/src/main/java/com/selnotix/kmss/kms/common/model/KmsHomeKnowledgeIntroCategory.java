/*
 * Category model for the home knowledge entries. Apart from the form link set by getFormClass, all
 * of its behaviour comes from SysSimpleCategoryAuthTmpModel.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.kms.common.forms.KmsHomeKnowledgeIntroCategoryForm;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 知识中心首页入口属性分类
 */
public class KmsHomeKnowledgeIntroCategory extends SysSimpleCategoryAuthTmpModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return KmsHomeKnowledgeIntroCategoryForm.class;
	}
}

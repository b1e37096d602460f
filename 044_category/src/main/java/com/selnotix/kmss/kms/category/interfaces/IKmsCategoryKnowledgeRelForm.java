/*
 * Form contract for forms that carry a nested category content relation form, exposed through a
 * single getter.
 */
package com.selnotix.kmss.kms.category.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.category.forms.KmsCategoryKnowledgeRelForm;

/**
 * 门户栏目导航内容关联信息表单接口
 * 
 */
public interface IKmsCategoryKnowledgeRelForm extends IExtendForm {

	public KmsCategoryKnowledgeRelForm getKmsCategoryKnowledgeRelForm();
	
}

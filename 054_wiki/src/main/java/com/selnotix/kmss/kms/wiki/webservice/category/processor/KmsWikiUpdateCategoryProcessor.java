package com.selnotix.kmss.kms.wiki.webservice.category.processor;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.webservice.processor.category.AbstractUpdateCategoryProcessor;
import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeCategoryForm;

/**
 * 修改词条分类
 * 
 */
public class KmsWikiUpdateCategoryProcessor extends AbstractUpdateCategoryProcessor {

	/**
	 * Updates use the same knowledge category form as the add processor.
	 */
	protected IExtendForm createFormInstance() {
		return new KmsKnowledgeCategoryForm();
	}
}

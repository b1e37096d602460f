/*
 * Gives the inherited delete flow a new, unsaved knowledge category whose name is the shared
 * unclassified-name constant, built fresh on every call.
 */
package com.selnotix.kmss.kms.wiki.webservice.category.processor;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.processor.category.AbstractDelCategoryProcessor;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;

public class KmsWikiDelCategoryProcessor extends
		AbstractDelCategoryProcessor {

	protected IBaseModel createUnclassifiedModel() {
		KmsKnowledgeCategory category = new KmsKnowledgeCategory();
		category.setFdName(WSConstant.UNCLASSIFIY_NAME);
		return category;
	}
}

/*
 * Service contract for records that link a knowledge category to a document, adding a lookup of
 * every link that points at a given category.
 */
package com.selnotix.kmss.kms.category.service;

import com.selnotix.kmss.kms.category.model.KmsCategoryKnowledgeRel;
import com.selnotix.kmss.kms.category.model.KmsCategoryMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

public interface IKmsCategoryKnowledgeRelService extends IExtendDataService{

	public List<KmsCategoryKnowledgeRel> findByFdCategory(KmsCategoryMain fdCategory) throws Exception;

}

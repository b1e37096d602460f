/*
 * Service for log context categories; findLogContext loads the record by primary key through the
 * base service lookup, taking the target id as the category id.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;

public class KmsLogContextCategoryServiceImp extends BaseServiceImp implements IKmsLogContextCategoryService{

	@Override
	public KmsLogContextCategory findLogContext(String targetId) throws Exception {
		return (KmsLogContextCategory) findByPrimaryKey(targetId, null, true);
	}
}

package com.selnotix.kmss.kms.knowledge.service.spring;

import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

/**
 * The categories of knowledge documents: the simple categories' tree and rights.
 */
public class KmsKnowledgeCategoryServiceImp extends SysSimpleCategoryServiceImp implements IKmsKnowledgeCategoryService {
}

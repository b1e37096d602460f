package com.selnotix.kmss.kms.knowledge.service.spring;

import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeBaseDocService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

/**
 * Knowledge documents of every kind (multi-documents, wiki documents), with their extension fields.
 */
public class KmsKnowledgeBaseDocServiceImp extends ExtendDataServiceImp implements IKmsKnowledgeBaseDocService {
}

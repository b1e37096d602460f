/*
 * Service for home knowledge mappings that adds nothing and relies wholly on inherited
 * BaseServiceImp operations.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.service.IKmsHomeKnowledgeMappingService;

public class KmsHomeKnowledgeMappingServiceImp extends BaseServiceImp implements IKmsHomeKnowledgeMappingService{

}

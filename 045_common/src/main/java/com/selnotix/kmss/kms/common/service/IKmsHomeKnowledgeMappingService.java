package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 门户首页维护
 */
public interface IKmsHomeKnowledgeMappingService extends IBaseService{

}

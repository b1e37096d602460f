package com.selnotix.kmss.kms.knowledge.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 百科模板服务
 */
public interface IKmsKnowledgeWikiTemplateService extends IBaseService {
}

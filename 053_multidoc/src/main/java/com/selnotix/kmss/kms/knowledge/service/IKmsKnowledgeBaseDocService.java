package com.selnotix.kmss.kms.knowledge.service;

import com.selnotix.kmss.sys.doc.service.ISysDocBaseInfoService;

/**
 * 知识库文档服务
 */
public interface IKmsKnowledgeBaseDocService extends ISysDocBaseInfoService {
}

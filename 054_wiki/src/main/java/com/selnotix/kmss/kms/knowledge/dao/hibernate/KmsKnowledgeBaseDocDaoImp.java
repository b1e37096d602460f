package com.selnotix.kmss.kms.knowledge.dao.hibernate;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;

/**
 * 知识库文档数据访问：保存时一并记录扩展字段
 */
public class KmsKnowledgeBaseDocDaoImp extends ExtendDataDaoImp {
}

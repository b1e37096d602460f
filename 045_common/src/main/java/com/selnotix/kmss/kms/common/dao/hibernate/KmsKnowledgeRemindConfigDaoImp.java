package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.common.dao.IKmsKnowledgeRemindConfigDao;

/**
 * 知识提醒配置Dao实现
 * 
 */
public class KmsKnowledgeRemindConfigDaoImp extends BaseDaoImp implements
		IKmsKnowledgeRemindConfigDao {
}

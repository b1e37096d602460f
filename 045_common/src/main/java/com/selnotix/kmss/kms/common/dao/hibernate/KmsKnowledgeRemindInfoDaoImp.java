package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.common.dao.IKmsKnowledgeRemindInfoDao;

/**
 * 知识提醒信息Dao实现
 * 
 */
public class KmsKnowledgeRemindInfoDaoImp extends BaseDaoImp implements IKmsKnowledgeRemindInfoDao {
}

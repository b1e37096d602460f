package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 知识提醒配置Dao接口
 * 
 */
public interface IKmsKnowledgeRemindConfigDao extends IBaseDao {

}

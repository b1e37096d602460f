package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 知识提醒信息Dao接口
 * 
 */
public interface IKmsKnowledgeRemindInfoDao extends IBaseDao {

}

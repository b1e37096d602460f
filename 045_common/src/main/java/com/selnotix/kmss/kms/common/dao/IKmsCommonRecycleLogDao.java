package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 回收站日志Dao接口
 * 
 */
public interface IKmsCommonRecycleLogDao extends IBaseDao {

}

package com.selnotix.kmss.tic.core.cacheindb.config.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 存量数据任务 DAO接口
 */
public interface ITicCacheSyncJobDao extends IBaseDao {

}

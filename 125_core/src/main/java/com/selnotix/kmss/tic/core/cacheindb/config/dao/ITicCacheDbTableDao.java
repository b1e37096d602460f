package com.selnotix.kmss.tic.core.cacheindb.config.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 本地数据库表 DAO接口
 */
public interface ITicCacheDbTableDao extends IBaseDao {

}

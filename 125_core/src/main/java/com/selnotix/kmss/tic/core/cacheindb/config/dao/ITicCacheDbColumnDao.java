package com.selnotix.kmss.tic.core.cacheindb.config.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 配置字段 DAO接口
 */
public interface ITicCacheDbColumnDao extends IBaseDao {

}

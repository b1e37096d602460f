package com.selnotix.kmss.tic.core.cacheindb.config.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.cacheindb.config.dao.ITicCacheDbTableDao;

/**
 * 本地数据库表 DAO接口实现
 */
public class TicCacheDbTableDaoImp extends BaseDaoImp implements ITicCacheDbTableDao {

}

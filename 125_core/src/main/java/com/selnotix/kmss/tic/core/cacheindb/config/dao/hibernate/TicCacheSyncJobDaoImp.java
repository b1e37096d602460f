package com.selnotix.kmss.tic.core.cacheindb.config.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.cacheindb.config.dao.ITicCacheSyncJobDao;

/**
 * 存量数据任务 DAO接口实现
 */
public class TicCacheSyncJobDaoImp extends BaseDaoImp implements ITicCacheSyncJobDao {

}

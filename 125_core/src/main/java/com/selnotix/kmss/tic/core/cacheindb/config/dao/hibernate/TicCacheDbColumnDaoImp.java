package com.selnotix.kmss.tic.core.cacheindb.config.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.cacheindb.config.dao.ITicCacheDbColumnDao;

/**
 * 配置字段 DAO接口实现
 */
public class TicCacheDbColumnDaoImp extends BaseDaoImp implements ITicCacheDbColumnDao {

}

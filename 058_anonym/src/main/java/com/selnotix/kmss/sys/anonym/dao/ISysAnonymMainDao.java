package com.selnotix.kmss.sys.anonym.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

/**
 * 匿名主文档Dao
 */
public interface ISysAnonymMainDao extends IBaseCoreDao {
}

package com.selnotix.kmss.sys.anonym.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 匿名日志Dao
 */
public interface ISysAnonymLogDao extends IBaseDao {
}

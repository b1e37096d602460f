package com.selnotix.kmss.sys.anonym.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 匿名共用Dao
 */
public interface ISysAnonymCommonDao extends IBaseDao {
}

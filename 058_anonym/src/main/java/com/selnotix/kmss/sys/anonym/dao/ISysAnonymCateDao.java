package com.selnotix.kmss.sys.anonym.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 匿名栏目Dao
 */
public interface ISysAnonymCateDao extends IBaseDao {
}

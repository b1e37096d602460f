package com.selnotix.kmss.sys.authorization.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * DAO接口：分类读者权限（阅读者可见权限）分类
 */
public interface ISysAuthCategoryDao extends IBaseDao {

}

package com.selnotix.kmss.kms.category.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 栏目DAO接口
 * 
 */
public interface IKmsCategoryMainDao extends IBaseDao {

}

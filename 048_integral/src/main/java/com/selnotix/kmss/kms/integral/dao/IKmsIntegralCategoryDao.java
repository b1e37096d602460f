package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 积分分类统计 DAO接口
 * 
 */
public interface IKmsIntegralCategoryDao extends IBaseDao {

}

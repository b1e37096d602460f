package com.selnotix.kmss.km.keydata.customer.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * DAO接口：客户类别
 * 
 */
public interface IKmCustomerCategoryDao extends IBaseDao {
	 
}

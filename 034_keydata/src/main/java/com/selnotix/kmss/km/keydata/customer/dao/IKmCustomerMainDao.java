package com.selnotix.kmss.km.keydata.customer.dao;

import com.selnotix.kmss.km.keydata.base.dao.IKmKeydataBaseDao;

/**
 * DAO接口: 客户信息
 */
public interface IKmCustomerMainDao extends IKmKeydataBaseDao {
	
}

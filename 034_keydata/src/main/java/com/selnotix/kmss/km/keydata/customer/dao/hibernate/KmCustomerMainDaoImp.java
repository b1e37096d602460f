package com.selnotix.kmss.km.keydata.customer.dao.hibernate;

import com.selnotix.kmss.km.keydata.base.dao.hibernate.KmKeydataBaseDaoImp;
import com.selnotix.kmss.km.keydata.customer.dao.IKmCustomerMainDao;

/**
 * DAO实现: 客户信息
 */
public class KmCustomerMainDaoImp extends KmKeydataBaseDaoImp implements IKmCustomerMainDao{

}

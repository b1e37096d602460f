package com.selnotix.kmss.km.keydata.customer.dao.hibernate;

import com.selnotix.kmss.km.keydata.customer.dao.IKmCustomerCategoryDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;

/**
 * DAO实现：客户类别
 */
public class KmCustomerCategoryDaoImp extends SysSimpleCategoryDaoImp implements IKmCustomerCategoryDao {

}

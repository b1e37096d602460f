package com.selnotix.kmss.km.keydata.supplier.dao.hibernate;

import com.selnotix.kmss.km.keydata.supplier.dao.IKmSupplierCategoryDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;

/**
 * Hibernate category DAO. It inherits everything from SysSimpleCategoryDaoImp.
 */
public class KmSupplierCategoryDaoImp extends SysSimpleCategoryDaoImp implements IKmSupplierCategoryDao {

}

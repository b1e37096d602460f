package com.selnotix.kmss.km.keydata.supplier.dao.hibernate;

import com.selnotix.kmss.km.keydata.base.dao.hibernate.KmKeydataBaseDaoImp;
import com.selnotix.kmss.km.keydata.supplier.dao.IKmSupplierMainDao;

/**
 * Hibernate supplier DAO. It inherits everything from KmKeydataBaseDaoImp.
 */
public class KmSupplierMainDaoImp extends KmKeydataBaseDaoImp implements IKmSupplierMainDao {

}

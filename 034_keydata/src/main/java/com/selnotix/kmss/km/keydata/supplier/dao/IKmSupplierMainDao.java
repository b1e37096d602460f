package com.selnotix.kmss.km.keydata.supplier.dao;

import com.selnotix.kmss.km.keydata.base.dao.IKmKeydataBaseDao;

/**
 * Supplier DAO. All of its behaviour comes from IKmKeydataBaseDao.
 */
public interface IKmSupplierMainDao extends IKmKeydataBaseDao {

}

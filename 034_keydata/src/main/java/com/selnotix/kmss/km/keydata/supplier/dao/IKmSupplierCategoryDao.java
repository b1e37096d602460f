package com.selnotix.kmss.km.keydata.supplier.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Supplier category DAO. All of its behaviour comes from IBaseDao.
 */
public interface IKmSupplierCategoryDao extends IBaseDao {

}

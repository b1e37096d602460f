/*
 * Declares no methods of its own; all its methods come from IBaseDao.
 */
package com.selnotix.kmss.fssc.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscBaseTaxRateDao extends IBaseDao {
}

/*
 * Adds no methods; every operation is inherited unchanged from IBaseDao.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ILbpmDynamicSubFlowDao extends IBaseDao {

}

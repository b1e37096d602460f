/*
 * Declares nothing of its own; all operations come from IBaseDao.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ILbpmProcessLimitTimeOperatorLogDao extends IBaseDao {

}

/*
 * Print log DAO type, adding nothing to the base core DAO.
 */
package com.selnotix.kmss.sys.print.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

public interface ISysPrintLogDao extends IBaseCoreDao {

}

/*
 * Declares the data-access contract for audit point records, adding nothing beyond the base DAO.
 */
package com.selnotix.kmss.sys.lbpmext.auditpoint.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ILbpmExtAuditPointDao extends IBaseDao {

}

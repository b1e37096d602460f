/*
 * Provides the audit point data access entirely through inherited base DAO behaviour, with no
 * members of its own.
 */
package com.selnotix.kmss.sys.lbpmext.auditpoint.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmext.auditpoint.dao.ILbpmExtAuditPointDao;

public class LbpmExtAuditPointDaoImp extends BaseDaoImp implements ILbpmExtAuditPointDao {

}

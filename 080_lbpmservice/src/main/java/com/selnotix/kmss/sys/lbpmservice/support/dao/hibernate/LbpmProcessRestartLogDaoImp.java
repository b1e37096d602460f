/*
 * Adds no members; all data access for ILbpmProcessRestartLogDao is inherited from BaseDaoImp.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmProcessRestartLogDao;

public class LbpmProcessRestartLogDaoImp extends BaseDaoImp implements ILbpmProcessRestartLogDao {
}

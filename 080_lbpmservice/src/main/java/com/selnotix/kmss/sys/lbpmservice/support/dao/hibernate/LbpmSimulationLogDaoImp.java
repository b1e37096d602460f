/*
 * Adds no members; every ILbpmSimulationLogDao operation is inherited unchanged from BaseDaoImp.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmSimulationLogDao;

public class LbpmSimulationLogDaoImp extends BaseDaoImp implements ILbpmSimulationLogDao {
}

/*
 * Adds no members; every ILbpmSimulationNodeTestLogDao operation is inherited unchanged from
 * BaseDaoImp as is.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmSimulationNodeTestLogDao;

public class LbpmSimulationNodeTestLogDaoImp extends BaseDaoImp implements ILbpmSimulationNodeTestLogDao {
}

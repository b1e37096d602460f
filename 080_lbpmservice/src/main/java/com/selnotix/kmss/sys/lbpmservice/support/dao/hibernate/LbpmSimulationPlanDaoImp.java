/*
 * Adds no members; every ILbpmSimulationPlanDao operation is inherited unchanged from BaseDaoImp.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmSimulationPlanDao;

public class LbpmSimulationPlanDaoImp extends BaseDaoImp implements ILbpmSimulationPlanDao {
}

/*
 * Adds no members; every ILbpmSimulationPlanExampleDao operation is inherited unchanged from
 * BaseDaoImp as is.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmSimulationPlanExampleDao;

public class LbpmSimulationPlanExampleDaoImp extends BaseDaoImp implements ILbpmSimulationPlanExampleDao {
}

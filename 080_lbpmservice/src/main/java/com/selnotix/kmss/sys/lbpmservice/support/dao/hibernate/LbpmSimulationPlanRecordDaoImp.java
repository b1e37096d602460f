/*
 * Adds no members; every ILbpmSimulationPlanRecordDao operation is inherited unchanged from
 * BaseDaoImp as is.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmSimulationPlanRecordDao;

public class LbpmSimulationPlanRecordDaoImp extends BaseDaoImp implements ILbpmSimulationPlanRecordDao {
}

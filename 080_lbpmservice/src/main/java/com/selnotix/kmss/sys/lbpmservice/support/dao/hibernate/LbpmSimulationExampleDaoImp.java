/*
 * Adds no members; every ILbpmSimulationExampleDao operation is inherited unchanged from
 * BaseDaoImp.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmSimulationExampleDao;

public class LbpmSimulationExampleDaoImp extends BaseDaoImp implements ILbpmSimulationExampleDao {
}
